/*
 * Uses the same Pronto word layout as ProntoCode, but it stores and reads the pairs through
 * setRawData and getRawData instead of setData and getData. Parsing reads a frequency word, picks
 * a pair count from the third or fourth word, and takes twice that many hex words.
 */
package ir.alvotec;

import java.util.ArrayList;
import java.util.List;

import ir.IrCode;
import ir.IrException;
import util.StringHelper;

public class ProntoRawCode extends IrCode {

    @Override
    public void parse(String code) throws IrException {
        List<String> dataStr = tokenize(code);
        if (dataStr.size()<4) throw new IrException("Invalid code length");
        dataStr.remove(0);
        int freq=Integer.parseInt(dataStr.remove(0),16);
        // For example, 006D (109) gives about 38029. A zero word yields an infinite double instead
        // of an exception.
        setFrequency(1000000/(freq*0.241246));

        int seq1Len=Integer.parseInt(dataStr.remove(0),16);
        // A zero third word means the fourth word holds the count; otherwise the fourth word is
        // skipped.
        if (seq1Len==0) seq1Len=Integer.parseInt(dataStr.remove(0),16);
            else dataStr.remove(0);

        // Missing words throw IndexOutOfBoundsException from get; words past 2*count are ignored.
        double[] dataInt=new double[2*seq1Len];
        for (int i = 0; i < dataInt.length; i++) {
            dataInt[i] = Integer.parseInt(dataStr.get(i),16);
        }
        setRawData(dataInt);
    }

    @Override
    public String toString() {
        ArrayList<String> ret=new ArrayList<>();
        ret.add("0000");
        ret.add(StringHelper.pad(Integer.toHexString((int)Math.round(getPeriod()/0.241246)),4));
        // A zero third word followed by the count means parse reads the count from the fourth
        // word.
        ret.add("0000");

        int[] data=getRawData();
        ret.add(StringHelper.pad(Integer.toHexString(data.length/2),4));

        for (int i:data) {
            ret.add(StringHelper.pad(Integer.toHexString(i),4));
        }
        return StringHelper.join(ret, " ").toUpperCase();
    }
}
