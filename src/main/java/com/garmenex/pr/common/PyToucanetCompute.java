/*
 * Runs a Python event-prediction model from Java through the Jep interpreter inherited from
 * PythonComputingBridge. The constructor puts module paths on sys.path. initialize creates the
 * Python predictor object, opens the file log and reads the model's window size. run hands nine
 * parallel lists to predictor.run and keeps the returned corrected events in _yPredicted. Calls
 * must come in that order, because the interpreter's globals, above all predictor, carry state
 * from one call to the next; a run before initialize fails inside Python and leaves _yPredicted
 * empty.
 */
package com.garmenex.pr.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import jep.JepException;

public class PyToucanetCompute extends  PythonComputingBridge {

    private Logger _logger;

    /**
     * Static, so every instance reuses the one handler created by the first successful
     * initializeLogUtility call.
     */
    private static FileHandler _fileHandler;

    /**
     * Null until the first run; each later run replaces it, with an empty list after a failed run.
     */
    private ArrayList<Double> _yPredicted;
    public ArrayList<Double> get_yPredicted() {
        return _yPredicted;
    }
    public void set_yPredicted(ArrayList<Double> _yPredicted) {
        this._yPredicted = _yPredicted;
    }

    private ArrayList<String> _pythonModulesPath;

    private int windowSize ;

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    /**
     * Module paths go onto sys.path here, before initialize imports from
     * src.com.garmenex.toucanet, so that import can find them.
     */
    public PyToucanetCompute(ArrayList<String> pythonModulesPath) throws Exception {
        // Creating the superclass opens the SharedInterpreter that SetEnviormentalPath then uses.
        super();
        _pythonModulesPath = pythonModulesPath;
        SetEnviormentalPath(_pythonModulesPath);
    }

    /**
     * The three arguments become Python globals under the names the init string passes to
     * Prediction. Initialize prints Python errors rather than throwing them, so a failed import
     * only surfaces when the get_window_size exec below raises JepException.
     */
    public void initialize(String entryCfgPath,int hookload_delta, String unit) throws JepException {
        GetInstance().set("entry_config_path", entryCfgPath);
        GetInstance().set("hookload_delta", hookload_delta);
        GetInstance().set("unit", unit);
        String init = "from src.com.garmenex.toucanet.oe.prediction import Prediction;predictor = Prediction(entry_config_path,hookload_delta,unit);";
        Initialize(init);

        initializeLogUtility();

        GetInstance().exec("windowSize = predictor.get_window_size()");
        // getValue returns an Object that the code unboxes as a Long and then narrows to int, so a
        // value above Integer.MAX_VALUE would wrap.
        windowSize = (int) ((long) GetInstance().getValue("windowSize"));
    }
    /**
     * All lists are handed to Python as globals, and only corrected_events is read back; the other
     * results stay in the interpreter. On a JepException the stack trace is printed and
     * _yPredicted is left empty, so no earlier prediction is read as this run's.
     */
    public void run(List<String> timestamp_list, List<Double> hd_list,  List<Double> bp_list,List<Double> bh_list, List<Double> hl_list, List<Double> fir_list,List<Double> rpm_list, List<Double> rop_list, List<Double> labels)
    {
        try {

            long startTime = System.currentTimeMillis();
            GetInstance().set("timestamp_list", timestamp_list);
            GetInstance().set("hd_list", hd_list);
            GetInstance().set("bp_list", bp_list);
            GetInstance().set("bh_list", bh_list);
            GetInstance().set( "hl_list", hl_list);
            GetInstance().set( "fir_list", fir_list);
            GetInstance().set( "rpm_list", rpm_list);
            GetInstance().set( "rop_list", rop_list);
            GetInstance().set( "labels", labels);
            // The timing covers the nine set calls, this exec and the read-back. The Python global
            // timestamp_list is rebound to the first value that predictor.run returns.
            GetInstance().exec("timestamp_list,corrected_events,toucanet_events,toucanet_probabilities = predictor.run(timestamp_list,hd_list,bp_list,bh_list,hl_list,fir_list,rpm_list,rop_list,labels)");
            // The cast is unchecked, so element types are only checked when a caller reads the
            // elements as Double.
            _yPredicted = (ArrayList<Double>) GetInstance().getValue("corrected_events");
            long stopTime = System.currentTimeMillis();
            long elapsedTime = (stopTime - startTime);

            System.out.println("elapsed : " + "ms " + elapsedTime);

            _logger.info("\ty_predicted:  "+_yPredicted +"\tevaluation time: "+elapsedTime+"ms");
        } catch (JepException e) {
            // Only JepException is caught here; a ClassCastException from the cast above would
            // reach the caller.
            _yPredicted = new ArrayList<>();
            e.printStackTrace();
        }
    }
    /**
     * Logger.getLogger returns one logger per name, so instances share it, and the first call attaches
     * one handler writing to PyToucanetCompute.log in the working directory, which later calls reuse.
     */
    private void initializeLogUtility() {

        _logger = Logger.getLogger("JTocuanet");

        FileHandler fh;
        // Removing the handler before adding it keeps it attached exactly once, however many times
        // initialize runs.
        if (_fileHandler != null) {
            _logger.removeHandler(_fileHandler);
            _logger.addHandler(_fileHandler);
            return;
        }
        try {

            // This block configure the logger with handler and formatter
            fh = new FileHandler("PyToucanetCompute.log");
            _logger.addHandler(fh);
            _fileHandler = fh;
            SimpleFormatter formatter = new SimpleFormatter();
            fh.setFormatter(formatter);

            _logger.info("java toucanet Compute Logs");

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Demo driver with a fixed local config path, ten identical zero-valued rows and an endless
     * run loop.
     */
    public static void main(String[] args) throws Exception {

        String entryCfgPath = "D:\\workspace\\toucan-net\\toucan-net\\configs\\entry.json";
        int hookload_delta= 40;
        String unit = "feet";
        ArrayList<String> pythonModulesPath = new ArrayList<>() ;
        pythonModulesPath.add("D:\\workspace\\toucan-net\\toucan-net");


        PyToucanetCompute pyToucanetCompute = new PyToucanetCompute(pythonModulesPath);
        pyToucanetCompute.initialize(entryCfgPath,hookload_delta,unit);


        List<String> timestamp_list = new ArrayList<>();
        List<Double> hd_list = new ArrayList<>();
        List<Double> bp_list = new ArrayList<>();
        List<Double> bh_list = new ArrayList<>();
        List<Double> hl_list = new ArrayList<>();
        List<Double> fir_list = new ArrayList<>();
        List<Double> rpm_list = new ArrayList<>();
        List<Double> rop_list = new ArrayList<>();
        List<Double> labels = new ArrayList<>();
        // labels receives nothing, so it stays empty while the other eight lists hold ten entries
        // each.
        for (int i = 0; i < 10; i++) {

            timestamp_list.add("2015-07-14 06:07:14");
            hd_list.add(0.0);
            bp_list.add(0.0);
            bh_list.add(0.0);
            hl_list.add(0.0);
            fir_list.add(0.0);
            rpm_list.add(0.0);
            rop_list.add(0.0);
        }

        while(true) {
            pyToucanetCompute.run(timestamp_list, hd_list, bp_list, bh_list, hl_list, fir_list, rpm_list, rop_list, labels);
            System.out.print("operational code: " +pyToucanetCompute.get_yPredicted() );
        }
    }


}
