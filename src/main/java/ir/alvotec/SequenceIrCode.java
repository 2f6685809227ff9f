/*
 * Parses integer tokens into a frequency, taken from the first token, and raw data stored through
 * setRawData. toString prints them back comma-separated.
 */
package ir.alvotec;

import java.util.List;

import ir.IrCode;
import ir.IrException;

public class SequenceIrCode extends IrCode {

    @Override
    public void parse(String code) throws IrException {
        List<String> dataStr=tokenize(code);

        setFrequency(Integer.parseInt(dataStr.remove(0)));
        double[] dataInt=new double[dataStr.size()];
        for (int i = 0; i < dataStr.size(); i++) {
            dataInt[i] = Integer.parseInt(dataStr.get(i));
        }
        setRawData(dataInt);
    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append(getFrequency());
        // For example, frequency 38000 with raw data {5,6} prints "38000,5,6".
        for (Integer o:getRawData()) {
            sb.append(",");
            sb.append(o);
        }
        return sb.toString();
    }
}
