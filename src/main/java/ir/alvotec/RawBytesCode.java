/*
 * Holds an IR code as a plain byte array instead of timing data. parse drops the first token and
 * reads the rest as signed decimal bytes, getBytes returns the array, and toString writes the
 * bytes after an "LG," prefix. Every frequency, period, data, validity and fromString method
 * overridden here throws UnsupportedOperationException.
 */
package ir.alvotec;

import java.util.ArrayList;
import java.util.List;

import ir.IrCode;
import ir.IrException;
import util.StringHelper;

public class RawBytesCode extends IrCode {

    public RawBytesCode(){}

    public RawBytesCode(byte[] bytes) {
        // The caller's array itself is kept, not a copy, so later changes by the caller show
        // through getBytes and toString.
        this.bytes=bytes;
    }

    /**
     * Null until the byte-array constructor or parse sets it.
     */
    byte[] bytes;

    @Override
    public boolean isValid() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getPeriod() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFrequency(double f) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFrequency() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getExactFrequency() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getRawData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setData(double[] data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IrCode fromString(String cmd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void parse(String code) throws IrException {
        List<String> dataStr=tokenize(code);
        dataStr.remove(0);

        byte[] dataInt=new byte[dataStr.size()];
        for (int i = 0; i < dataStr.size(); i++) {
            // Byte.parseByte accepts only -128 to 127 in decimal, so "200" throws
            // NumberFormatException.
            dataInt[i] = Byte.parseByte(dataStr.get(i));
        }
        bytes=dataInt;
    }

    public byte[] getBytes() {
        // Returns the stored array itself, so changes to it alter this code.
        return bytes;
    }

    @Override
    public String toString() {
        ArrayList<String> table=new ArrayList<>();
        // Throws NullPointerException if neither parse nor the byte-array constructor has set
        // bytes.
        for (byte b:bytes) {
            table.add(Byte.toString(b));
        }
        // For example, bytes {1,-2} give "LG,1,-2".
        return "LG,"+StringHelper.join(table,",");
    }
}
