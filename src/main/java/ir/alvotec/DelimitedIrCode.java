/*
 * Reads and writes an IR code as a list of integers whose first token is the frequency and whose
 * other tokens are the pulse data, printed back joined by commas.
 */
package ir.alvotec;

import java.util.List;

import ir.IrCode;
import ir.IrException;

/**
 * Comma separated delimited code
 */
public class DelimitedIrCode extends IrCode {

    public DelimitedIrCode(double f) {
        super(f);
    }

    @Override
    public void parse(String code) throws IrException {
        List<String> dataStr=tokenize(code);

        // The frequency token is removed from the list first, so list index i lines up with data
        // index i in the loop below; a non-integer token throws NumberFormatException, not
        // IrException.
        setFrequency(Integer.parseInt(dataStr.remove(0)));
        double[] dataInt=new double[dataStr.size()];
        for (int i = 0; i < dataStr.size(); i++) {
            dataInt[i] = Integer.parseInt(dataStr.get(i));
        }
        setData(dataInt);
    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        // For example, frequency 38000 with data {10,20} prints "38000,10,20".
        sb.append(getFrequency());
        for (Integer o:getData()) {
            sb.append(",");
            sb.append(o);
        }
        return sb.toString();
    }

    public DelimitedIrCode() {}
}
