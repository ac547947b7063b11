/*
 * Appends timestamped lines to one text file per formatted date, in a folder under external
 * storage. Both write overloads take the same static lock and follow the same steps: build the
 * path, create the folder or file if absent, and prune old logs right after a new file is created.
 * Errors are printed rather than thrown.
 */
package com.dallevan.common;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Log {
    /**
     * Shared by both write overloads so concurrent appends to the same file don't interleave;
     * deleteLogs takes no lock of its own.
     */
    static Lock lock = new ReentrantLock();

    public static void write(Exception ex) {
        try{
            lock.lock();
            File fSdCard = Environment.getExternalStorageDirectory();
            String _path = fSdCard.getAbsolutePath();
            _path += "/Logs_dallevan/";
            File directory = new File(_path);
            if(!directory.exists()) {
                directory.mkdir();
            }
            _path += "Log" + Date.formatDate2(new java.util.Date()) + ".txt";
            File f = new File(_path);
            if(!f.exists()) {
                f.createNewFile();
                // Runs only when the file was just created, so pruning happens once per new file,
                // still inside the lock.
                deleteLogs();
            }
            // Append mode keeps the earlier entries of the same file.
            BufferedWriter buf = new BufferedWriter(new FileWriter(_path, true));
            try {
                buf.append(new java.util.Date() + " " + ex.getMessage() + "\r\n");
                // Together with the \r\n above, each entry is followed by an empty line.
                buf.newLine();
            } finally {
                buf.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Borra logs mayores a 7 dias
     */
    public static void deleteLogs(){
        try {
            File fSdCard = Environment.getExternalStorageDirectory();
            String _path = fSdCard.getAbsolutePath();
            _path += "/Logs_dallevan/";

            File logsDir = new File(_path);

            //Recorremos todos los archivos
            File[] logFiles = logsDir.listFiles();
            // listFiles gives null when the folder is missing or can't be read.
            if (logFiles != null) {
                for(File f:logFiles){
                    String fileName = f.getName();
                    // Reads the day from characters 3–4, the month from 6–7 and the year from 9–12
                    // of the name; a name that is too short or not numeric there throws, ending
                    // the scan for the remaining files.
                    int year = Integer.parseInt(fileName.substring(9,13));
                    int month = Integer.parseInt(fileName.substring(6,8));
                    int day = Integer.parseInt(fileName.substring(3,5));
                    // This Date constructor takes years since 1900 and zero-based months, giving
                    // local midnight of that day.
                    java.util.Date date = new java.util.Date(year - 1900, month -1, day);
                    // Seven days is 604,800,000 ms, which still fits in an int, so the product
                    // doesn't overflow.
                    java.util.Date newdate = new java.util.Date(new java.util.Date().getTime() - (1000 * 60 * 60 * 24 * 7));
                    if(date.before(newdate)){
                        f.delete();
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Añade lineas en el fichero
     * @param text
     */
    public static void write(String text) {
        try{
            lock.lock();
            File fSdCard = Environment.getExternalStorageDirectory();
            String _path = fSdCard.getAbsolutePath();
            _path += "/Logs_dallevan/";
            File directory = new File(_path);
            if(!directory.exists()) {
                directory.mkdir();
            }
            _path += "Log" + Date.formatDate2(new java.util.Date()) + ".txt";
            File f = new File(_path);
            if(!f.exists()) {
                f.createNewFile();
                deleteLogs();
            }
            BufferedWriter buf = new BufferedWriter(new FileWriter(_path, true));
            try {
                buf.append(new java.util.Date() + " " + text + "\r\n");
                buf.newLine();
            } finally {
                buf.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            lock.unlock();
        }
    }
}
