/*
 * Checks on Robolectric's application context that the session survives a new SessionStore and
 * that resource ids resolve.
 */
package com.obvofen.core

import androidx.test.core.app.ApplicationProvider
import com.obvofen.core.data.SessionStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun tokenSurvivesANewStoreAndSignOutKeepsTheLanguage() = runBlocking {
        SessionStore(context).run { setLanguage("ml"); signIn("t-1", "Ravi Stores") }
        // A fresh instance must read the token from storage, not from the first one's memory.
        val again = SessionStore(context)
        assertEquals("t-1", again.token)
        assertEquals("Ravi Stores", again.displayName.first())
        again.signOut()
        assertNull(SessionStore(context).token)
        assertNull(again.displayName.first())
        // Sign-out clears the token and name but keeps the language choice.
        assertEquals("ml", again.language.first())
    }

    @Test
    fun stringIdsFromRJavaResolveToTheirTexts() {
        assertEquals("Retry", context.getString(R.string.ks_retry))
        // shop_min formats its number argument into the text.
        assertEquals("Min 5", context.getString(com.obvofen.customer.R.string.shop_min, 5))
    }
}
