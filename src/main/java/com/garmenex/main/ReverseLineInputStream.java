package com.garmenex.main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file's lines from the last to the first. Each line is returned with its bytes in their
 * original order followed by '\n', so a BufferedReader on top gives the lines in reverse order. A
 * newline at the very end of the file does not produce an extra empty line. The file is read
 * backwards in blocks, so only the part actually consumed is read.
 */
public class ReverseLineInputStream extends InputStream {

	private static final int BUFFER_SIZE = 8192;

	private final RandomAccessFile in;

	/** Bytes [0, blockStart) of the file have not been read yet. */
	private long blockStart;
	private final byte[] block = new byte[BUFFER_SIZE];
	/** Bytes of block before this index have not been scanned yet. */
	private int blockIndex = 0;

	/** False once the scan has reached the start of the file. */
	private boolean moreLines;

	private byte[] currentLine = new byte[0];
	private int currentLineIndex = 0;

	public ReverseLineInputStream(File file) throws IOException {
		in = new RandomAccessFile(file, "r");
		blockStart = in.length();
		moreLines = blockStart > 0;
		// The terminator of the last line is emitted with that line, not as a line of its own.
		if (moreLines) {
			int last = previousByte();
			if (last != '\n') {
				blockIndex++;
			}
		}
	}

	@Override
	public int read() throws IOException {
		if (currentLineIndex >= currentLine.length) {
			if (!nextLine()) {
				return -1;
			}
		}
		return currentLine[currentLineIndex++] & 0xFF;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	/**
	 * Collects the line that ends just before the scan position and moves the scan past its
	 * leading '\n'. Returns false when no line is left.
	 */
	private boolean nextLine() throws IOException {
		if (!moreLines) {
			return false;
		}
		ByteArrayOutputStream reversed = new ByteArrayOutputStream();
		int b;
		while ((b = previousByte()) != -1 && b != '\n') {
			reversed.write(b);
		}
		if (b == -1) {
			moreLines = false;
		}
		byte[] bytes = reversed.toByteArray();
		currentLine = new byte[bytes.length + 1];
		for (int i = 0; i < bytes.length; i++) {
			currentLine[i] = bytes[bytes.length - 1 - i];
		}
		currentLine[bytes.length] = '\n';
		currentLineIndex = 0;
		return true;
	}

	/**
	 * Returns the byte before the scan position and moves the position back by one, or -1 at the
	 * start of the file.
	 */
	private int previousByte() throws IOException {
		if (blockIndex == 0) {
			if (blockStart == 0) {
				return -1;
			}
			int length = (int) Math.min(BUFFER_SIZE, blockStart);
			blockStart -= length;
			in.seek(blockStart);
			in.readFully(block, 0, length);
			blockIndex = length;
		}
		return block[--blockIndex] & 0xFF;
	}
}
