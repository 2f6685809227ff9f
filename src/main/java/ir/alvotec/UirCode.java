/*
 * Reads and writes codes of the form UIR.FREQ.<digits>.SEQ.<values>, where the values are
 * dot-separated integers stored through setData.
 */
package ir.alvotec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.IrCode;
import ir.IrException;

public class UirCode extends IrCode {

    private Pattern pattern=Pattern.compile("UIR\\.FREQ\\.(\\d+).SEQ\\.(.+)");

    @Override
    public void parse(String cmdString) throws IrException {
        // A null, empty or all-blank input is rejected before matching.
        if (cmdString==null) throw new IrException("Invalid code (empty)");
        cmdString=cmdString.trim();
        if (cmdString.length()==0) throw new IrException("Invalid code (empty)");

        Matcher matcher=pattern.matcher(cmdString);
        // find() accepts a match starting anywhere in the trimmed string, so text before "UIR" is
        // ignored.
        if (!matcher.find()) throw new IrException("Invalid code");

        setFrequency(Integer.parseInt(matcher.group(1)));
        // Group 2 runs to the end of the input. For example, "UIR.FREQ.38000.SEQ.10.20" gives
        // frequency 38000 and data {10,20}. A non-numeric piece throws NumberFormatException.
        String[]pdata=matcher.group(2).split("\\.");
        double[] dataInt=new double[pdata.length];
        for (int i = 0; i < dataInt.length; i++) {
            dataInt[i] = Integer.parseInt(pdata[i]);
        }
        setData(dataInt);
    }

    public String toString() {
        // The output follows the same layout, so a parse of it gives back the same frequency and
        // data.
        StringBuilder sb=new StringBuilder();
        sb.append("UIR.FREQ.");
        sb.append(getFrequency());
        sb.append(".SEQ");
        for (Integer i:getData()) {
            sb.append(".");
            sb.append(i);
        }
        return sb.toString();
    }
}
