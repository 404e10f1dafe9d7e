/*
 * Owns one Jep SharedInterpreter per instance, opened in the constructor and closed in finalize,
 * and exposes it through GetInstance so that subclasses can set globals and execute code.
 * SetEnviormentalPath must run before any code that imports from those paths. Only the constructor
 * and SetEnviormentalPath pass failures on; Initialize and the two global setters print the stack
 * trace and carry on. Jep expects an interpreter to be used on the thread that created it, so an
 * instance should stay on that thread.
 */
package com.garmenex.pr.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jep.Interpreter;
import jep.JepException;
import jep.SharedInterpreter;

public class PythonComputingBridge implements  IPythonComputingBridge{

    private  Interpreter _sharedInterpreter = null;
   /**
    * Records only what SetGlobalVariable sets; SetGlobalVariables writes straight to the
    * interpreter without adding anything here.
    */
   private Map<String, Object>_globalVariables;

    public Interpreter GetInstance()
    {
        return _sharedInterpreter;
    }
    public  PythonComputingBridge() throws JepException {
        _sharedInterpreter = new SharedInterpreter();
        _globalVariables= new HashMap<String, Object>();
    }

    /**
     * Each path goes through the Python global evn_path and is appended to sys.path in list order.
     * A failure is wrapped and thrown, and the paths appended before it stay appended.
     */
    public void SetEnviormentalPath(ArrayList<String> env) throws Exception {

        String jlibPath=System.getProperty("java.library.path");
        System.out.println("information: Java Library Path : "+jlibPath);
        _sharedInterpreter.exec("import sys");

        for(int i=0;i<env.size();i++)
        {
            String evn_path = env.get(i);
            try {
             _sharedInterpreter.set("evn_path", evn_path);
             _sharedInterpreter.exec("sys.path.append(evn_path)");
           }catch (Exception e) {
               throw new Exception(e);
          }
        }
   }
   public void Initialize(String pycode){
       try {
           // The null check matters after finalize, which sets the interpreter to null.
           if(_sharedInterpreter != null) {
               _sharedInterpreter.exec(pycode);
           }else {
               throw new Exception("_sharedInterpreter null reference");
           }
       } catch (JepException e) {
           e.printStackTrace();
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
    }
    /**
     * Entries are set one at a time; a failing entry is printed and the remaining entries are
     * still set.
     */
    public void SetGlobalVariables(Map<String, Object>pyVariables){
        for (Map.Entry<String, Object> entry : pyVariables.entrySet())
        {
            String key =entry.getKey();
            Object value =entry.getValue();
            try {
                if(_sharedInterpreter != null) {
                    _sharedInterpreter.set(key,value);
                }else {
                    throw new Exception("_sharedInterpreter null reference");
                }
            } catch (JepException e) {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    public void SetGlobalVariable(String name,Object Value){
        _globalVariables.put(name,Value);
        try {
            if(_sharedInterpreter != null) {
                _sharedInterpreter.set(name,Value);
            }else {
                throw new Exception("_sharedInterpreter null reference");
            }
        } catch (JepException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public Object Compute(String pyCode){
       return  null;
    }

    @Override
    protected  void finalize() throws JepException {
        if(_sharedInterpreter != null) {
            _sharedInterpreter.close();
            _sharedInterpreter =null;
        }
    }

}
