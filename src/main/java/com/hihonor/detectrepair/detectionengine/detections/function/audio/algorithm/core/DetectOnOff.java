package com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.core;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp.Complex;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp.Dft;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp.IirFilterCoefficients;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * detect ON-OFF contact
 * sF0:double f0
 * sFs:double sampling rate
 * sHighPassFilter:high pass filter
 * sHighPassCoefficients:high pass filter coefficient
 */

public class DetectOnOff {
    private static final String TAG = "DetectOnOff";

    private static double sF0;
    private static double sFs;

    private static Filter sHighPassFilter;
    private static IirFilterCoefficients sHighPassCoefficients;

    private static final double SOUND_FRE_LOW = 500;
    private static final double SOUND_FRE_HIGH = 2.5 * 1000;


    private static final double FRE_INCREAMENT_ON_OFF = 10;
    private static final double FRE_ON_OFF_LOW = 500;
    private static final double FRE_ON_OFF_HIGH = 2500;
    private static final double FRE_ONE_HUNDRED = 100;

    private static final double ATTENUATE_THRESHOLD1 = 15;
    private static final double ATTENUATE_THRESHOLD2 = 25;

    private static final double MAX_CURRENT_THRESHOLD1 = 0.4;
    private static final double MAX_CURRENT_THRESHOLD2 = 0.25;
    private static final double MAX_CURRENT_THRESHOLD3 = 0.1;

    private static final double LOOP_ON_OFF_FINAL_RATE = 0.499;
    private static final double PERIOD_DETECT_ON_OFF = 0.1;

    private static final double DBFS_THRESHOLD1 = -28;
    private static final double DBFS_THRESHOLD2 = -35;
    private static final double DBFS_THRESHOLD3 = -45;

    private static final int ATTENUATION_NUM = 5;
    private static final double PERCENT_THREAD = 60;
    private static final double EPS_TEN = 1e-10;
    private static final double EPS_FIFTY = 1e-15;

    private DetectOnOff() {

    }

    /**
     * init detect on off algorithm
     */
    public static void init() {
        // 设计带通滤波器
        filterDesign(SOUND_FRE_LOW, SOUND_FRE_HIGH);
    }

    /**
     * get single loop detect on off contact result
     *
     * @param isLeftSpeaker if left speaker or not
     * @param queue audio data with f0 signal
     * @return on off contact result for input audio data
     */
    public static boolean getOnOffResultOfEachLoop(boolean isLeftSpeaker, ArrayList<Float> queue) {
        if (queue == null || queue.isEmpty()) {
            Log.e(TAG, "effectiveLength zero.");
            return false;
        }
        // Static state is read once per call; init, setF0 and setFs must run first, otherwise the
        // filter is null or sFs is zero.
        Filter highPassFilter = sHighPassFilter;
        IirFilterCoefficients highPassCoefficients = sHighPassCoefficients;

        // Each block covers 0.1 s, e.g. 4800 samples at 48000 Hz; trailing samples that do not
        // fill a block are ignored.
        int sampleNum = (int) (sFs * PERIOD_DETECT_ON_OFF);
        int sampleNumTotal = queue.size() / sampleNum;

        // Fewer samples than one block gives no decision and counts as off.
        if (sampleNumTotal == 0) {
            Log.e(TAG, "sampleNum zero.");
            return false;
        }
        boolean[] onOffDecisionSet = new boolean[sampleNumTotal];
        double[] processData = new double[sampleNum];
        int numSpeakOn = 0;
        for (int num = 0; num < sampleNumTotal; ++num) {
            // deal a sub section of music
            int beginIndex = num * sampleNum;
            for (int i = 0; i < sampleNum; i++) {
                processData[i] = queue.get(beginIndex + i);
            }

            onOffDecisionSet[num] = getOnOffResultInOneSample(processData, isLeftSpeaker, highPassFilter,
                    highPassCoefficients, FRE_INCREAMENT_ON_OFF);
            if (onOffDecisionSet[num]) {
                numSpeakOn += 1;
            }
        }

        float rateSpeakOn = (float) numSpeakOn / (float) sampleNumTotal;
        Log.d(TAG, "get ON_OFF result,Count" + numSpeakOn + ",sample:" + sampleNumTotal + ",rate:" + rateSpeakOn);
        // Passes only when more than 49.9% of blocks are on, so an exact half fails.
        return rateSpeakOn > LOOP_ON_OFF_FINAL_RATE;
    }

    /**
     * get in period ON-OFF contact result
     *
     * @param data the detect period f0 signal
     * @param isLeftSpeaker is left speaker or not
     * @param highPassFilter high pass filter
     * @param highPassCoefficients high pass filter coefficients
     * @param incrementHz frequency resolution of the dft in Hz
     * @return template correlation decision
     */
    private static boolean getOnOffResultInOneSample(double[] data, boolean isLeftSpeaker, Filter highPassFilter,
                                                     IirFilterCoefficients highPassCoefficients, double incrementHz) {
        int sampleNum = data.length;
        // frame filter processing
        double[] filterDataInput = highPassFilter.getFilterValues(data, highPassCoefficients);
        // calculate DFT
        Complex[] fftResult = Dft.goertzelSpectrum(filterDataInput);
        double[] fftResultAbs = new double[fftResult.length];
        for (int i = 0; i < fftResultAbs.length; i++) {
            fftResultAbs[i] = fftResult[i].abs();
        }

        // dB(full scale) level
        double dftMaxValDbfs;
        // The peak is floored at 1e-10 so log10 stays finite, giving at least -200 dBFS.
        double dftMaxVal = getDftMaxValueNearF0(fftResultAbs, incrementHz);
        if (dftMaxVal < EPS_TEN) {
            dftMaxVal = EPS_TEN;
        }
        dftMaxValDbfs = 20 * Math.log10(dftMaxVal);

        // get standard f0
        double[] sourceData = SignalProcessing.normalizeAudioData(getSourceSignal(sampleNum, sF0, sFs));

        // cross correlation peak value
        int lowerBound = (int) Math.rint((sFs / sF0) * 2);
        int upperBound = (int) Math.rint((sFs / sF0) * 2);
        double[] template = SignalProcessing.xaxisCorrFromConv(filterDataInput, sourceData, lowerBound, upperBound);
        double maxCurrent = 0.0;
        if (template != null) {
            maxCurrent = SignalProcessing.getArrayAbsMax(template);
        }
        // A NaN correlation peak is treated as no correlation, which forces an off decision.
        if (Double.isNaN(maxCurrent)) {
            maxCurrent = 0.0;
        }

        // check size of attenuation near f0
        double attenuateLevelByF0 = getDftAttenuationLevelNearF0(fftResultAbs, ATTENUATION_NUM, incrementHz);

        // check size of attenuation in dft
        int dFrom = (int) Math.rint(FRE_ON_OFF_LOW / incrementHz);
        int dTo = (int) Math.rint(FRE_ON_OFF_HIGH / incrementHz);
        int numDftCal = dTo - dFrom + 1;
        double[] allDftResultAbs = new double[numDftCal];
        for (int i = 0; i < numDftCal; i++) {
            allDftResultAbs[i] = fftResultAbs[dFrom + i];
        }
        double attenuateLevelByAllDft = getDftAttenuationLevelFromPercent(
                allDftResultAbs, PERCENT_THREAD, dFrom, incrementHz);
        // choose maximum of attenuation value
        double finalAttenValue;
        // The stronger of the two attenuation measures is used.
        if (attenuateLevelByF0 >= attenuateLevelByAllDft) {
            finalAttenValue = attenuateLevelByF0;
        } else {
            finalAttenValue = attenuateLevelByAllDft;
        }

        // On/Off Decision
        return makeOnOffDecisionInOneSample(dftMaxValDbfs, maxCurrent, finalAttenValue, isLeftSpeaker);
    }

    /**
     * get dft max value near f0
     *
     * @param fftResultAbs dft magnitude spectrum
     * @param incrementHz frequency resolution of the dft in Hz
     * @return dft peak value near f0
     */
    private static double getDftMaxValueNearF0(double[] fftResultAbs, double incrementHz) {
        // f0 between two bins is bracketed by floor and floor+1, e.g. 1003 Hz gives bins 100 and
        // 101.
        int beginIndex = (int) Math.floor(sF0 / incrementHz);
        int endIndex = beginIndex + 1;

        int dftMaxValIndex = getIndexF0(fftResultAbs, incrementHz, beginIndex, endIndex);
        if (dftMaxValIndex < 0 || dftMaxValIndex >= fftResultAbs.length) {
            return 0.0;
        }
        return fftResultAbs[dftMaxValIndex];
    }

    /**
     * get f0 value index
     *
     * @param fftResultAbs dft magnitude spectrum
     * @param incrementHz frequency resolution of the dft in Hz
     * @param beginIndex lower of the two bins around f0
     * @param endIndex upper of the two bins around f0
     * @return index of the dft peak near f0
     */
    private static int getIndexF0(double[] fftResultAbs, double incrementHz, int beginIndex, int endIndex) {
        // neighbouring bin that may still hold the peak
        int neighbourIndex;
        // The neighbour is taken on the side nearer f0: rounding down picks the bin below,
        // rounding up the bin above.
        int dFrom = (int) Math.rint(sF0 / incrementHz);
        if (dFrom == beginIndex) {
            neighbourIndex = beginIndex - 1;
        } else {
            neighbourIndex = endIndex + 1;
        }
        int length = fftResultAbs.length;

        // get max index between beginIndex and endIndex
        int dftMaxValIndex = 0;
        // Out-of-range bins leave index 0, which callers may read as the peak.
        if (beginIndex >= 0 && beginIndex < length && endIndex >= 0 && endIndex < length) {
            if (fftResultAbs[beginIndex] > fftResultAbs[endIndex]) {
                dftMaxValIndex = beginIndex;
            } else {
                dftMaxValIndex = endIndex;
            }
        }
        if (neighbourIndex >= 0 && neighbourIndex < length && dftMaxValIndex >= 0 && dftMaxValIndex < length
                && fftResultAbs[neighbourIndex] > fftResultAbs[dftMaxValIndex]) {
            return neighbourIndex;
        }
        return dftMaxValIndex;
    }

    /**
     * get f0 attenuation level
     *
     * @param fftResultAbs dft magnitude spectrum
     * @param attenNum maximum number of bins searched on each side of f0
     * @param incrementHz frequency resolution of the dft in Hz
     * @return  f0 attenuation level
     */
    private static double getDftAttenuationLevelNearF0(double[] fftResultAbs, int attenNum, double incrementHz) {

        double fftResultAt10 = 0;
        int dFrom = (int) Math.rint(sF0 / incrementHz);

        // Bins near f0 are indexed with no range checks, so f0 must lie at least attenNum+1 bins
        // from either end of the spectrum.
        fftResultAt10 = fftResultAbs[dFrom];

        int indexCal1 = dFrom - 1;
        int indexCal2 = dFrom + 1;

        // Without a strict local peak at the f0 bin, attenuation is 0.
        if (!((fftResultAt10 > fftResultAbs[indexCal1]
                && (fftResultAt10 > fftResultAbs[indexCal2])))) {
            return 0;
        }

        // Walks down each slope to the valley, at most attenNum bins from f0.
        while ((dFrom - indexCal1 < attenNum) && (fftResultAbs[indexCal1 - 1] < fftResultAbs[indexCal1])) {
            indexCal1--;
        }
        double vallyLeft = fftResultAbs[indexCal1];

        while ((indexCal2 - dFrom < attenNum) && (fftResultAbs[indexCal2 + 1] < fftResultAbs[indexCal2])) {
            indexCal2++;
        }
        double vallyRight = fftResultAbs[indexCal2];

        double vallyMax = vallyRight;
        if (vallyLeft >= vallyMax) {
            vallyMax = vallyLeft;
        }

        double peakDiff = 0;
        // Near-zero values give 0 dB instead of an infinite or NaN ratio.
        if (fftResultAt10 < EPS_FIFTY || vallyMax < EPS_FIFTY) {
            peakDiff = 0;
        } else {
            peakDiff = 20 * Math.log10(fftResultAt10 / vallyMax);
        }

        return peakDiff;
    }

    /**
     * get peak to percent
     *
     * @param fftResultAbs dft magnitude spectrum of the detected band
     * @param percent  percent
     * @param offset index of the first band bin in the full spectrum
     * @param incrementHz frequency resolution of the dft in Hz
     * @return attenuation of the f0 peak against the percentile value in dB
     */
    private static double getDftAttenuationLevelFromPercent(double[] fftResultAbs, double percent,
                                                            int offset, double incrementHz) {
        double dftPeakVal;
        int dFrom = (int) Math.floor(sF0 / incrementHz);
        int dFTo = dFrom + 1;

        // Indexes are shifted into the band array, which starts at offset.
        int dFromLoc = dFrom - offset;
        int dFToLoc = dFTo - offset;

        int indexCal = getIndexF0(fftResultAbs, incrementHz, dFromLoc, dFToLoc);
        if (indexCal >= 0 && indexCal < fftResultAbs.length) {
            dftPeakVal = fftResultAbs[indexCal];
        } else {
            dftPeakVal = 0.0;
        }

        double percentVal = getPercentileValue(fftResultAbs, percent);

        double peakAtten;
        if (percentVal < EPS_TEN || dftPeakVal < EPS_TEN) {
            peakAtten = 0.0;
        } else {
            peakAtten = 20 * Math.log10(dftPeakVal / percentVal);
        }
        return peakAtten;
    }

    /**
     * get percentile value
     * @param fftResultAbs  dft magnitude spectrum
     * @param percentValue percentile in percent
     * @return value at the given percentile
     */
    private static double getPercentileValue(double[] fftResultAbs, double percentValue) {
        int size = fftResultAbs.length;
        if (size == 0) {
            return 0.0;
        } else {
            double[] tempArray = new double[size];
            System.arraycopy(fftResultAbs, 0, tempArray, 0, size);
            Arrays.sort(tempArray);
            // Nearest-rank percentile on a sorted copy, e.g. 201 values at 60% give index 120; the
            // input is not reordered.
            int index = (int) (Math.rint(((size - 1) * percentValue) / 100.0));
            if (index < 0 || index >= tempArray.length) {
                return 0.0;
            }
            return tempArray[index];
        }
    }

    /**
     * get read f0
     * @param sourceSig the length of return generated signal
     * @param f0 the generated signal from f0
     * @param fs  the sampling frequency of generated signal
     * @return generated f0 signal
     */
    private static short[] getSourceSignal(int sourceSig, double f0, double fs) {
        short[] sourceData = new short[sourceSig];

        for (int i = 0; i < sourceSig; i++) {
            // The reference sine starts at phase zero; only its shape matters once it is
            // normalized.
            double temp = Math.sin((2 * Math.PI) * f0 * (i / fs)) * Short.MAX_VALUE;
            sourceData[i] = (short) temp;
        }
        return sourceData;
    }

    /**
     * design filter
     * @param fLow low frequency
     * @param fHigh high frequency
     */
    private static void filterDesign(double fLow, double fHigh) {
        // With fLow 500 the pass edge is 400 Hz and the stop edge 300 Hz; fHigh is passed as the
        // filter sampling rate.
        double wp = fLow - FRE_ONE_HUNDRED;
        double[] wpArray = new double[1];
        wpArray[0] = wp;

        double[] wsArray = new double[1];
        wsArray[0] = wp - FRE_ONE_HUNDRED;

        double rp = FRE_ONE_HUNDRED;
        double rs = fHigh;

        // 滤波器设计
        sHighPassFilter = new Filter(wpArray, wsArray, rp, rs);
        // The coefficients are the fixed tables in Filter, independent of the edges given here.
        sHighPassCoefficients = sHighPassFilter.getCheby1Coefficients();
    }

    public static void setF0(double f0) {
        sF0 = f0;
    }

    public static void setFs(double fs) {
        sFs = fs;
    }

    /**
     * make on off decision
     * @param dftDbfsVal dft dBFS level
     * @param maxCurrent dft template correlation peak level
     * @param attenValue dft attenuation level
     * @param isLeftSpeaker if left speaker
     * @return on off decision
     */
    private static boolean makeOnOffDecisionInOneSample(double dftDbfsVal, double maxCurrent,
                                                        double attenValue, boolean isLeftSpeaker) {
        boolean onOffDecision = false;
        // Strong correlation or strong attenuation alone sets on, but a later check can override
        // it.
        if (maxCurrent > MAX_CURRENT_THRESHOLD1 || attenValue > ATTENUATE_THRESHOLD2) {
            onOffDecision = true;
        }
        if (dftDbfsVal > DBFS_THRESHOLD3 && maxCurrent > MAX_CURRENT_THRESHOLD2
                && attenValue > ATTENUATE_THRESHOLD1) {
            onOffDecision = true;
        }

        // 内置喇叭标准低
        double dbfsThreshold;
        // The left speaker needs -28 dBFS, others only -35 dBFS.
        if (isLeftSpeaker) {
            dbfsThreshold = DBFS_THRESHOLD1;
        } else {
            dbfsThreshold = DBFS_THRESHOLD2;
        }

        // Correlation at or below 0.1 always forces off, whatever the earlier rules decided.
        if (maxCurrent > MAX_CURRENT_THRESHOLD3) {
            if ((dftDbfsVal > dbfsThreshold && maxCurrent > MAX_CURRENT_THRESHOLD2)
                    || (dftDbfsVal > dbfsThreshold && attenValue > ATTENUATE_THRESHOLD1)) {
                onOffDecision = true;
            }
        } else {
            onOffDecision = false;
        }
        return onOffDecision;
    }

}
