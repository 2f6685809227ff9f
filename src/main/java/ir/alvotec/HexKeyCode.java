/*
 * Parses and prints a hex key code. Parsing drops a leading token and cuts the list at the first
 * "00" token. The next token packs a frequency byte and a pair count, and the hex words after it
 * become raw data. toString writes the same layout back after a "K " prefix, with the count taken
 * from the data length.
 */
package ir.alvotec;

import java.util.List;

import ir.IrCode;
import ir.IrException;
import util.StringHelper;

public class HexKeyCode extends IrCode {
    @Override
    public void parse(String code) throws IrException {
        List<String> dataStr=tokenize(code);

        dataStr.remove(0);
        // cut everything from the first "00" token on
        int postlen=dataStr.indexOf("00");
        if (postlen>-1) {
            while (dataStr.size()>postlen) dataStr.remove(dataStr.size()-1);
        }

        // If "00" was the first token left, the list is now empty and this remove throws
        // IndexOutOfBoundsException.
        String t=dataStr.remove(0);
        // The first two hex digits are multiplied by 1000, so "26" (38) gives 38000; the digits
        // after them are the pair count.
        setFrequency(Integer.parseInt(t.substring(0,2),16)*1000);
        int t2=Integer.parseInt(t.substring(2),16);
        double[] dataInt=new double[dataStr.size()];
        for (int i = 0; i < dataStr.size(); i++) {
            dataInt[i] = Integer.parseInt(dataStr.get(i),16);
        }
        // Each pair is two words, so a count of 2 needs exactly four data words.
        if (t2*2!=dataInt.length) throw new IrException("Invalid code length");
        setRawData(dataInt);
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("K ");
        // The frequency is divided by 1000 and rounded, so 38000 prints as "26", matching what
        // parse reads.
        sb.append(StringHelper.pad(Integer.toHexString((int) Math.round(getExactFrequency()/1000)),2));
        int[] data=getRawData();
        sb.append(StringHelper.pad(Integer.toHexString(data.length/2),2));
        for (int i:data) {
            sb.append(" ");
            sb.append(StringHelper.pad(Integer.toHexString(i),4));
        }
        return sb.toString().toUpperCase();
    }
}
