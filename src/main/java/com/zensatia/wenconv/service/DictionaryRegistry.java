/*
 * Holds a fixed, ordered list of online dictionaries, each pairing a three-letter language code
 * with a way to build a lookup URL for a word. The lazily created singleton fills the list once in
 * its constructor. Callers pick an entry by index with getAt, or by language with getMatched or
 * getMatchedInfos; both compare the lowercased code and fall back to the first entry, the "eng"
 * WordReferenceDictionary. List order therefore decides both the default and which of several
 * same-language entries wins.
 */
package com.zensatia.wenconv.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DictionaryRegistry {
    private static DictionaryRegistry instance;

    /**
     * Implementations return a lowercase code for the lookups to compare against, and a full URL
     * whose last part is the form-encoded word.
     */
    public static interface DictionaryInfo {
        String getLang();
        String getURLByWord(String word);
    }

    private List<DictionaryInfo> dictionaries;

    class WordReferenceDictionary implements DictionaryInfo {
        /**
         * urlPath is the language-pair segment placed between the site root and the word.
         */
        String lang, urlPath;

        public WordReferenceDictionary(String lang, String urlPath) {
            this.lang = lang;
            this.urlPath = urlPath;
        }

        @Override
        public String getLang() {
            return lang;
        }

        @Override
        public String getURLByWord(String word) {
            // For urlPath "ende", the word "ice cream" ends as the site root plus
            // "ende/ice+cream", since URLEncoder turns spaces into plus signs.
            String path = "http://www.wordreference.com/" + this.urlPath + "/";

            try {
                return path + URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return path;
        }
    }

    class DaumDictionary implements DictionaryInfo {

        @Override
        public String getLang() {
            return "kor";
        }

        @Override
        public String getURLByWord(String word) {
            String path = "http://alldic.daum.net/search.do?dic=eng&q=";
            try {
                return path + URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return path;
        }
    }

    class NaverKoreanDictionary implements DictionaryInfo {
        @Override
        public String getLang() {
            return "kor";
        }

        @Override
        public String getURLByWord(String word) {
            String path = "https://en.dict.naver.com/#/search?range=entry&query=";
            try {
                return path + URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return path;
        }
    }

    class HindiDictionary implements DictionaryInfo {
        @Override
        public String getLang() {
            return "hin";
        }

        @Override
        public String getURLByWord(String word) {
            String path = "http://www.shabdkosh.com/hi/translate?l=hi&e=";
            try {
                return path + URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return path;
        }
    }

    /**
     * Index 0 must stay the English entry, because both lookup methods fall back to
     * dictionaries.get(0). The three "kor" entries come in the order Daum, Naver, WordReference,
     * so getMatched("kor") picks DaumDictionary.
     */
    private DictionaryRegistry() {
        dictionaries = new ArrayList<>();
        dictionaries.add(new WordReferenceDictionary("eng", "enen"));
        dictionaries.add(new WordReferenceDictionary("deu", "ende"));
        dictionaries.add(new WordReferenceDictionary("fra", "enfr"));
        dictionaries.add(new WordReferenceDictionary("jpn", "enja"));
        dictionaries.add(new WordReferenceDictionary("spa", "enes"));
        dictionaries.add(new WordReferenceDictionary("rus", "enru"));
        dictionaries.add(new WordReferenceDictionary("zho", "enzh"));
        dictionaries.add(new WordReferenceDictionary("pol", "enpl"));
        dictionaries.add(new WordReferenceDictionary("ita", "enit"));
        dictionaries.add(new WordReferenceDictionary("ces", "encz"));
        dictionaries.add(new WordReferenceDictionary("ara", "enar"));
        dictionaries.add(new WordReferenceDictionary("nld", "ennl"));
        dictionaries.add(new WordReferenceDictionary("por", "enpt"));
        dictionaries.add(new WordReferenceDictionary("swe", "ensv"));
        dictionaries.add(new WordReferenceDictionary("tur", "entr"));
        dictionaries.add(new HindiDictionary());
        dictionaries.add(new DaumDictionary());
        dictionaries.add(new NaverKoreanDictionary());
        dictionaries.add(new WordReferenceDictionary("kor", "enko"));
    }

    public static synchronized DictionaryRegistry getInstance() {
        if (instance == null) {
            instance = new  DictionaryRegistry();
        }

        return instance;
    }

    /**
     * pos must lie between 0 and getNumberOfDictionaryInfos() minus one; anything else makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public DictionaryInfo getAt(int pos) {
        return dictionaries.get(pos);
    }

    /**
     * Returns the first entry whose code equals lang lowercased, so "JPN" gives the "enja"
     * dictionary. A null lang throws inside the try and is printed; like an unknown code, it then
     * falls through to the English default.
     */
    public DictionaryInfo getMatched(String lang) {
        try {
            for (DictionaryInfo info : dictionaries) {
                if (lang.toLowerCase().equals(info.getLang())) {
                    return info;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // default is in en dictionary
        return dictionaries.get(0);
    }

    public DictionaryInfo[] getMatchedInfos(String lang) {
        List<DictionaryInfo> matched = new ArrayList<>();
        try {
            for (DictionaryInfo info : dictionaries) {
                if (lang.toLowerCase().equals(info.getLang())) {
                    matched.add(info);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The English default is appended only if it is not already present, so "eng" yields one
        // entry, while "kor" yields Daum, Naver, WordReference Korean, then English.
        if (matched.indexOf(dictionaries.get(0)) < 0) {
            matched.add(dictionaries.get(0));
        }

        return matched.toArray(new DictionaryInfo[matched.size()]);
    }

    public int getNumberOfDictionaryInfos() {
        return dictionaries.size();
    }
}
