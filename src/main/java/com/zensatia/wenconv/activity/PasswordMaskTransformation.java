/*
 * Masks a password field by wrapping its text in a view that keeps the source's length but reports
 * '*' for every character.
 */
package com.zensatia.wenconv.activity;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

/**
 * Shows every character of a password field as '*'.
 */
public class PasswordMaskTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    /**
     * Reads through to the source, so the mask follows every edit.
     */
    private static class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            // Length is read from the source at each call, so a 5-character password shows five
            // stars.
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Slicing the source keeps the slice's length: subSequence(1, 4) of "abcde" yields
            // three stars.
            return new MaskedText(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            // Built from length() rather than from the source, so copying the text yields only
            // stars.
            char[] mask = new char[length()];
            Arrays.fill(mask, '*');
            return new String(mask);
        }
    }
}
