package ir;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ir.alvotec.DelimitedIrCode;
import ir.alvotec.HexKeyCode;
import ir.alvotec.ProntoCode;
import ir.alvotec.ProntoRawCode;
import ir.alvotec.RawBytesCode;
import ir.alvotec.SendIrCode;
import ir.alvotec.SequenceIrCode;
import ir.alvotec.UirCode;

/**
 * An IR code: a carrier frequency in Hz and alternating on/off timings. The timings are kept in
 * carrier cycles (data); raw data is the same timings in microseconds. Each subclass reads and
 * writes one text format, and the formats are named in {@link #create(String)}.
 */
public abstract class IrCode {
    private double frequency;
    private double[] data = new double[0];

    public IrCode() {
    }

    public IrCode(double frequency) {
        this.frequency = frequency;
    }

    /**
     * Reads the code text in this class's own format.
     */
    public abstract void parse(String code) throws IrException;

    /**
     * Reads a code in the named format, or in the format its text shows when format is null or
     * empty.
     */
    public static IrCode parse(String code, String format) throws IrException {
        if (code == null) throw new IrException("Invalid code (empty)");
        IrCode irCode = (format == null || format.length() == 0) ? detect(code) : create(format);
        try {
            irCode.parse(code);
        } catch (RuntimeException e) {
            throw new IrException("Invalid code");
        }
        return irCode;
    }

    /**
     * The same code in the named format; its toString is the code text in that format. A null or
     * empty format gives this code as it is.
     */
    public IrCode get(String format) throws IrException {
        if (format == null || format.length() == 0) return this;
        IrCode target = create(format);
        if (target.getClass() == getClass()) return this;
        target.setFrequency(getExactFrequency());
        target.setData(data.clone());
        return target;
    }

    private static IrCode create(String format) throws IrException {
        switch (format.toLowerCase(Locale.US)) {
            case "google":
                return new DelimitedIrCode();
            case "sequence":
                return new SequenceIrCode();
            case "globalcache":
                return new SendIrCode();
            case "keene":
                return new HexKeyCode();
            case "pronto":
                return new ProntoCode();
            case "prontoraw":
                return new ProntoRawCode();
            case "unified":
                return new UirCode();
            case "lg":
                return new RawBytesCode();
            default:
                throw new IrException("Unsupported format: " + format);
        }
    }

    private static IrCode detect(String code) throws IrException {
        String text = code.trim();
        if (text.regionMatches(true, 0, "sendir", 0, 6)) return new SendIrCode();
        if (text.startsWith("UIR.")) return new UirCode();
        if (text.startsWith("K ")) return new HexKeyCode();
        if (text.startsWith("LG,")) return new RawBytesCode();
        if (text.matches("(?s)0000[\\s,].*")) return new ProntoCode();
        if (text.matches("\\d+(\\s*,\\s*\\d+)+")) return new DelimitedIrCode();
        if (text.matches("\\d+(\\s+\\d+)+")) return new SendIrCode();
        throw new IrException("Unknown code format");
    }

    /**
     * Splits on spaces and commas; the list can be changed.
     */
    protected List<String> tokenize(String code) {
        return new ArrayList<>(Arrays.asList(code.trim().split("[\\s,]+")));
    }

    public IrCode fromString(String cmd) throws IrException {
        parse(cmd);
        return this;
    }

    public boolean isValid() {
        return frequency > 0 && data.length > 0;
    }

    public void setFrequency(double f) {
        frequency = f;
    }

    public int getFrequency() {
        return (int) Math.round(frequency);
    }

    public double getExactFrequency() {
        return frequency;
    }

    /**
     * Microseconds per carrier cycle.
     */
    public double getPeriod() {
        return 1000000 / frequency;
    }

    /**
     * Timings in carrier cycles.
     */
    public void setData(double[] data) {
        this.data = data.clone();
    }

    public int[] getData() {
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (int) Math.round(data[i]);
        }
        return result;
    }

    /**
     * Timings in microseconds; the frequency must be set first.
     */
    public void setRawData(double[] rawData) {
        double period = getPeriod();
        double[] cycles = new double[rawData.length];
        for (int i = 0; i < rawData.length; i++) {
            cycles[i] = rawData[i] / period;
        }
        data = cycles;
    }

    public int[] getRawData() {
        double period = getPeriod();
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (int) Math.round(data[i] * period);
        }
        return result;
    }

    /**
     * Timings in carrier cycles, as the HTC IR service takes them.
     */
    public void setFrame(int[] frame) {
        double[] cycles = new double[frame.length];
        for (int i = 0; i < frame.length; i++) {
            cycles[i] = frame[i];
        }
        data = cycles;
    }

    public int[] getFrame() {
        return getData();
    }

    /**
     * Timings in microseconds, as ConsumerIrManager takes them.
     */
    public int[] getPattern() {
        return getRawData();
    }

    /**
     * Timings in microseconds, as the LG IR blaster takes them.
     */
    public int[] getPulses() {
        return getRawData();
    }
}
