/*
 * Runs a unitary forward FFT over the samples given to setData and keeps the real part, imaginary
 * part, amplitude and phase of each bin. It prints them, then repaints with the real parts drawn
 * as a red line across the panel.
 */
package com.garmenex.pr.signalprocessing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

class FFTResultPanel extends JPanel {
	private double[] inputData;
	private double[][] fftResultset;
	private int[] pts;
	
	void setData(double[] inputData) {
		this.inputData = inputData;
		this.fftResultset = new double[inputData.length][4]; // [real], [imaginary], [Abs value], [phase]
		// UNITARY scales the forward result by 1/sqrt(n), and the transform accepts only
		// power-of-two input lengths.
		FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.UNITARY);
		Complex[] complexTransOut = fft.transform(inputData, TransformType.FORWARD);
		for (int i = 0; i < complexTransOut.length; i++) {
			double real = complexTransOut[i].getReal();
			double img = complexTransOut[i].getImaginary();
			double amplitude = Math.sqrt(real * real + img * img);
			double phase = Math.atan2(img, real);

			fftResultset[i][0] = real; // real
			fftResultset[i][1] = img; // imaginary
			fftResultset[i][2] = amplitude; // Amplitude
			fftResultset[i][3] = phase; // phase
			System.out.println("[" + real + "," + img + "," +  + amplitude + "," + phase + "]");
		}
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		if (inputData != null && inputData.length > 0) {
			super.paintComponent(g);

			int maxWidth = getWidth();
			double hstep = (double) maxWidth / (inputData.length);

			int maxHeight = getHeight();
			pts = new int[inputData.length];
			for (int i = 0; i < inputData.length; i++) {
				// Real parts are centred on the vertical middle at 95% of half the height, and
				// larger values sit lower because AWT y grows downward. A real part of 1.0 at
				// height 200 gives 1.0*200/2.0*0.95 + 100 = 195.
				pts[i] = (int) (fftResultset[i][0] * maxHeight / 2.0 * 0.95 + maxHeight / 2);
			}

			g.setColor(Color.RED);
			for (int i = 1; i < inputData.length; i++) {
				int x1 = (int) ((i - 1) * hstep);
				int x2 = (int) ((i) * hstep);
				int y1 = pts[i - 1];
				int y2 = pts[i];
				g.drawLine(x1, y1, x2, y2);
			}
		}
	}
}
