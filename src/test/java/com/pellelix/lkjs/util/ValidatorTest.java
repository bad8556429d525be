/*
 * Checks Validator's rules with samples at their edges: phones of 11 digits starting 13, 15 or 18,
 * passwords of 6 to 12 characters, and codes of exactly 6 digits.
 */
package com.pellelix.lkjs.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void phoneIsElevenDigitsStarting13Or15Or18() {
        assertTrue(Validator.phoneValidate("13800138000"));
        assertTrue(Validator.phoneValidate("15912345678"));
        assertTrue(Validator.phoneValidate("18612345678"));
        // An 11-digit number starting 14 fails, so the second digit is checked; the next lines
        // cover 10 and 12 digits and a letter.
        assertFalse(Validator.phoneValidate("14712345678"));
        assertFalse(Validator.phoneValidate("23800138000"));
        assertFalse(Validator.phoneValidate("1380013800"));
        assertFalse(Validator.phoneValidate("138001380001"));
        assertFalse(Validator.phoneValidate("1380013800a"));
        assertFalse(Validator.phoneValidate(""));
    }

    @Test
    public void passwordIsSixToTwelveCharacters() {
        // 5 and 13 characters fail while 6 and 12 pass, so both length limits are inclusive.
        assertFalse(Validator.passwordValidate("12345"));
        assertTrue(Validator.passwordValidate("abc123"));
        assertTrue(Validator.passwordValidate("abcdef123456"));
        assertFalse(Validator.passwordValidate("abcdef1234567"));
    }

    @Test
    public void codeIsSixDigits() {
        // A leading zero passes, so the code is checked as text and not as a number.
        assertTrue(Validator.codeValidate("012345"));
        assertFalse(Validator.codeValidate("12345"));
        assertFalse(Validator.codeValidate("1234567"));
        assertFalse(Validator.codeValidate("12345a"));
    }
}
