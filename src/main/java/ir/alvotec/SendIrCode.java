/*
 * Reads and writes a sendir-style code. Parsing skips an optional leading "sendir" and the two
 * tokens after it, reads the frequency, skips two more tokens, and keeps the remaining integers as
 * data.
 */
package ir.alvotec;

import java.util.List;

import ir.IrCode;
import ir.IrException;

public class SendIrCode extends IrCode {

    @Override
    public void parse(String code) throws IrException {
        List<String> dataStr = tokenize(code);

        //for remove sendir
        if (dataStr.get(0).equals("sendir")) {
            dataStr.remove(0);
            dataStr.remove(0);
            dataStr.remove(0);
         }

        setFrequency(Integer.parseInt(dataStr.remove(0)));
        dataStr.remove(0);
        dataStr.remove(0);
       double[] dataInt=new double[dataStr.size()];
        for (int i = 0; i < dataStr.size(); i++) {
            dataInt[i] = Integer.parseInt(dataStr.get(i));
        }
        setData(dataInt);



    }

    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append(getFrequency());
        // The two tokens parse skips are written as " 1 1", and no sendir prefix is added. For
        // example, 38000 with data {10,20} gives "38000 1 1 10 20".
        sb.append(" 1 1");
        for (Integer o:getData()) {
            sb.append(" ");
            sb.append(o);
        }
        return sb.toString().toUpperCase();
    }

}
