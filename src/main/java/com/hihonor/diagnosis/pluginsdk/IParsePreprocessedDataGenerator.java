/*
 * Supplies a string-keyed FunctionMap of preprocessed-data handlers.
 */
package com.hihonor.diagnosis.pluginsdk;

public interface IParsePreprocessedDataGenerator {
    /**
     * get PreprocessDatas
     *
     * @return preprocesseDatas
     */
    FunctionMap<String> getPreprocessedDatas();
}
