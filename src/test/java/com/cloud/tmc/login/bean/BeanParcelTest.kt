/*
 * Writes TmcUserInfoBean and SelectCodeBean into a Parcel and reads them back through their
 * CREATORs, using one roundTrip helper. The tests also check the select and recently-used flags
 * and SelectCodeBean's value and target accessors.
 */
package com.cloud.tmc.login.bean

import android.os.Parcel
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeanParcelTest {

    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        write(parcel)
        // Reading starts at the current position, which is the end after writing, so it must be
        // reset to 0.
        parcel.setDataPosition(0)
        // The bean is read first, and only then is the Parcel recycled.
        return read(parcel).also { parcel.recycle() }
    }

    @Test
    fun userInfoBeanComesBackWhole() {
        val bean = TmcUserInfoBean().apply {
            oauthProfileId = "p1"
            avatar = "http://a/b.png"
            setSelect(true)
            setRecentlyUsed(true)
        }
        val back = roundTrip({ bean.writeToParcel(it, 0) }, { TmcUserInfoBean.CREATOR.createFromParcel(it) })
        assertEquals("p1", back.oauthProfileId)
        // A nickname that was never set must come back null, not empty.
        assertNull(back.nickname)
        assertEquals("http://a/b.png", back.avatar)
        assertTrue(back.isSelect() && back.isRecentlyUsed())
    }

    @Test
    fun selectCodeBeanComesBackWholeAndGivesValueAndTarget() {
        val bean = SelectCodeBean("Kenya", "254", null)
        val back = roundTrip({ bean.writeToParcel(it, 0) }, { SelectCodeBean.createFromParcel(it) })
        assertEquals(bean, back)
        // getValue joins name and code with "+", giving "Kenya+254". A null target reads as "",
        // while "K" stays "K".
        assertEquals("Kenya+254", back.getValue())
        assertEquals("", back.getTarget())
        assertEquals("K", SelectCodeBean("Kenya", "254", "K").getTarget())
    }
}
