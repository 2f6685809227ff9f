/*
 * Reads and writes a Pronto-style hex code whose pairs are stored with setData. Parsing takes the
 * frequency from the second word and a pair count from the third word, or from the fourth when the
 * third is zero. It then reads twice that many hex words. toString writes the words back in the
 * same order.
 */
package ir.alvotec;

import java.util.ArrayList;
import java.util.List;

import ir.IrCode;
import ir.IrException;
import util.StringHelper;

/**
 * Pronto hex code; the burst pairs are kept with setData.
 */
public class ProntoCode extends IrCode {
    @Override
    public void parse(String code) throws IrException {
        List<String> dataStr = tokenize(code);
        if (dataStr.size()<4) throw new IrException("Invalid code length");
        dataStr.remove(0);
        int freq=Integer.parseInt(dataStr.remove(0),16);
        // For example, the word 006D (109) gives 1000000/(109*0.241246), about 38029. A zero word
        // gives an infinite frequency, not an exception, because the product is a double.
        setFrequency(1000000/(freq*0.241246));

        int seq1Len=Integer.parseInt(dataStr.remove(0),16);
        // When the third word is nonzero, it is the count and the fourth word is discarded.
        if (seq1Len==0) seq1Len=Integer.parseInt(dataStr.remove(0),16);
            else dataStr.remove(0);

        // Fewer than 2*count remaining words make get throw IndexOutOfBoundsException. Extra words
        // are ignored.
        double[] dataInt=new double[2*seq1Len];
        for (int i = 0; i < dataInt.length; i++) {
            dataInt[i] = Integer.parseInt(dataStr.get(i),16);
        }
        setData(dataInt);
    }

    @Override
    public String toString() {
        ArrayList<String> ret=new ArrayList<>();
        ret.add("0000");
        // The frequency word is rebuilt from getPeriod divided by the constant parse uses, then
        // rounded.
        ret.add(StringHelper.pad(Integer.toHexString((int)Math.round(getPeriod()/0.241246)),4));
        // The third word is written as zero and the fourth as the pair count, so parsing the
        // output takes its count from the fourth word.
        ret.add("0000");

        int[] data=getData();
        ret.add(StringHelper.pad(Integer.toHexString(data.length/2),4));

        for (int i:data) {
            ret.add(StringHelper.pad(Integer.toHexString(i),4));
        }
        return StringHelper.join(ret, " ").toUpperCase();
    }
}
