/*
 * Launches MainActivity on Robolectric against one StubBackend per test class and drives it
 * through Compose test helpers. Before each test, the view model factory's cached instance is
 * cleared and the session is signed out, so every test starts on the sign-in screen.
 */
package com.obvofen.customer

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.obvofen.core.api.ApiClient
import com.obvofen.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** MainActivity against a stand-in of its own per class; each test starts signed out. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() {
            backend = StubBackend()
            // Set before any activity starts, so code reading ks.api.url sees this backend.
            System.setProperty("ks.api.url", backend.url)
        }
    }

    val app get() = ApplicationProvider.getApplicationContext<CustomerApp>()
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The outer rule runs before the compose rule launches the activity.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = runBlocking {
            // The view model factory keeps the first test's Application in a static.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            // Clearing the stored session here makes the activity open on sign-in.
            app.session.signOut()
        }
    }).around(rule)

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // Loads run asynchronously, so this waits up to 10 seconds for the text before returning
        // its node.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNodeWithText(text, substring)
    }
    fun click(text: String) = node(text).performClick()
    fun type(label: String, value: String) = node(label).performTextReplacement(value)
    /**
     * Checks the current tree at once, without waiting.
     */
    fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    /** A client of the stand-in holding the app's token. */
    internal fun api() = app.session.token.let { token -> ApiClient(backend.url, { token }, {}).api }

    /**
     * Signs in by password with the seeded phone number and waits for the shop.
     */
    fun signIn(phone: String = "9876543210") {
        click(str(R.string.login_use_password))
        type(str(R.string.login_phone), phone)
        type(str(R.string.login_password), "secret123")
        click(str(R.string.login_sign_in))
        node("Matta Rice") // loaded, so no later profile resets a form
    }
}

class SignInTest : AppTest() {
    @Test fun smsCodeSignsIn() {
        // Typed with a space; the code-sent text expects it without.
        type(str(R.string.login_phone), "98765 43210")
        click(str(R.string.login_send_code))
        node(str(R.string.login_code_sent, "9876543210"))
        // The dev code text ends with the code, so its last six characters are read.
        val code = node(str(R.string.login_dev_code, ""), substring = true).fetchSemanticsNode().config
            .let { it[androidx.compose.ui.semantics.SemanticsProperties.Text].single().text.takeLast(6) }
        // Any code but the real one; if the real code is all zeros, ones are used instead.
        type(str(R.string.login_code), if (code == "000000") "111111" else "000000")
        click(str(R.string.login_verify))
        node("The code is wrong or has expired.")
        type(str(R.string.login_code), code)
        click(str(R.string.login_verify))
        node("Matta Rice")
    }

    @Test fun changeNumberGoesBackToThePhone() {
        type(str(R.string.login_phone), "9123456780")
        click(str(R.string.login_send_code))
        click(str(R.string.login_change_number))
        // Back on the phone step, where the send button is shown again.
        node(str(R.string.login_send_code))
    }

    @Test fun passwordSignsInAndTheTokenOpensTheShopOnTheNextStart() {
        signIn()
        // A new activity reads the stored token and opens on the shop, not on sign-in.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            node("Matta Rice")
            assertEquals(true, gone(str(R.string.login_title)))
        }
    }

    @Test fun accountSavesTheTown() {
        signIn()
        click(str(R.string.tab_account))
        type(str(R.string.account_town), "Kochi")
        click(str(com.obvofen.core.R.string.ks_save))
        node(str(R.string.account_saved))
        // The saved town is read back from the backend with the app's token.
        assertEquals("Kochi", runBlocking { api().me().data.town })
    }

    @Test fun signOutRevokesTheToken() {
        signIn()
        // Taken while signed in, so it still holds the token that sign-out should revoke.
        val api = api()
        click(str(R.string.tab_account))
        click(str(com.obvofen.core.R.string.ks_sign_out))
        node(str(R.string.login_title))
        // The old token now gets a 401.
        assertEquals(401, (runCatching { runBlocking { api.me() } }.exceptionOrNull() as HttpException).code())
    }

    @Test fun expiredSessionSignsOutWithoutALogoutCall() {
        signIn()
        // Revokes the token on the server behind the app's back.
        runBlocking { api().logout() }
        // Only calls made from here on are checked.
        backend.calls.clear()
        click(str(R.string.tab_orders))
        node(str(R.string.login_title))
        // The app reaches sign-in from the 401 alone and sends no logout for a token already gone.
        assertEquals(false, "POST auth/logout" in backend.calls)
    }
}

class OfflineTest : AppTest() {
    @Test fun noConnectionShowsTheOfflineTextAndRetry() {
        signIn()
        // Requests now fail to connect, so the error row shows the offline text and its retry
        // button.
        backend.stop()
        click(str(R.string.tab_orders))
        node(str(com.obvofen.core.R.string.ks_offline))
        node(str(com.obvofen.core.R.string.ks_retry))
    }
}
