/*
 * Pins CommonUtils' phone and password checks with one accepted and several refused samples each.
 */
package app.util2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The phone and password rules that login, register and the Mine page rest on. */
class CommonUtilsTest {
    @Test
    fun phoneRuleAndMask() {
        assertTrue(CommonUtils.isPhoneNumber("13812345678"))
        // A leading 2 fails and ten digits fail, so the rule wants 11 digits beginning with 1.
        assertFalse(CommonUtils.isPhoneNumber("23812345678"))
        assertFalse(CommonUtils.isPhoneNumber("1381234567"))
        // The mask keeps the first three and last four digits, 138 + **** + 5678; a dashed number
        // yields null.
        assertEquals("138****5678", CommonUtils.maskPhone("13812345678"))
        assertNull(CommonUtils.maskPhone("138-1234-5678"))
    }

    @Test
    fun passwordNeedsLettersAndDigits() {
        assertTrue(CommonUtils.isValidPassword("abc123"))
        assertFalse(CommonUtils.isValidPassword("123456"))
        assertFalse(CommonUtils.isValidPassword("abcdef"))
        // ab12 has both kinds yet fails, so length is checked too; six characters pass.
        assertFalse(CommonUtils.isValidPassword("ab12"))
    }
}
