/*
 * Drives DevelopersActivity under Robolectric and checks what a developer sees: eleven integration
 * steps on the mobile tab, copying code to the clipboard, expanding code blocks, the website tab
 * with a live QR preview, and the link buttons. Each test calls start() first; it builds the
 * activity and waits for the step list to fill, and the other helpers read views from the activity
 * it stores. The QR is checked by decoding the image on screen, so the tests depend on what is
 * drawn.
 */
package com.norbetix.ecosystem

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DevelopersScreenTest : AppTest() {

    /**
     * Set by start() and read by every helper, so calling a helper before start() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screen: DevelopersActivity

    private fun <T : View> view(id: Int): T = screen.findViewById(id)

    private fun text(id: Int): String = view<TextView>(id).text.toString()

    /**
     * Each click is followed by idle(), so work the click posts has run before the test looks.
     */
    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    private fun start() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        screen = Robolectric.buildActivity(DevelopersActivity::class.java).setup().get()
        val list = view<RecyclerView>(R.id.recyclerViewCode)
        // The adapter may be filled after setup returns, so this waits for all 11 steps and for at
        // least one laid-out row.
        waitUntil("the steps") { list.adapter!!.itemCount == 11 && list.childCount > 0 }
    }

    /**
     * Returns only laid-out children, not the adapter's items; the tests that count 11 rows rely
     * on every step being laid out.
     */
    private fun rows(): List<View> = children(view<RecyclerView>(R.id.recyclerViewCode))

    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * The tabs swap which section is visible, and the hidden one is GONE rather than INVISIBLE.
     */
    private fun showsMobile(): Boolean =
        view<View>(R.id.mobileIntegration).visibility == View.VISIBLE &&
            view<View>(R.id.websiteIntegration).visibility == View.GONE

    private fun showsWebsite(): Boolean =
        view<View>(R.id.mobileIntegration).visibility == View.GONE &&
            view<View>(R.id.websiteIntegration).visibility == View.VISIBLE

    /** What the QR image on screen reads as. */
    private fun qrText(): String {
        // Assumes the image is a BitmapDrawable; any other drawable fails the cast.
        val bitmap: Bitmap = (view<ImageView>(R.id.ivQRCode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // ZXing reads the ARGB pixels as luminance and HybridBinarizer turns them into black and
        // white. QRCodeReader throws if it finds no code, which fails the test.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /**
     * Builds the expected deep link. Uri.encode percent-encodes the redirect URI, so its own ?, &
     * and = do not split the outer query; with x=1&y=2, both pairs stay inside redirect_uri.
     * notify_url, state and source are fixed.
     */
    private fun loginLink(appId: String, redirectUri: String) =
        "moonid://auth?app_id=$appId&action=login&redirect_uri=${Uri.encode(redirectUri)}" +
            "&notify_url=${Uri.encode("https://your-api.com/api/moonid/web-complete")}&state=demo&source=qr"

    @Test
    fun opensOnTheMobileTabWithTheElevenSteps() {
        start()

        assertEquals("MoonID SDK Integration", screen.supportActionBar!!.title)
        assertTrue(showsMobile())
        // The selected tab has white text and the other has black.
        assertEquals(Color.WHITE, view<TextView>(R.id.tabMobile).currentTextColor)
        assertEquals(Color.BLACK, view<TextView>(R.id.tabWebsite).currentTextColor)
        assertEquals(11, rows().size)
        val first = rows().first()
        assertEquals("Step 1: Add SDK Dependency", first.text(R.id.tvTitle))
        assertEquals("Add MoonID SDK AAR file", first.text(R.id.tvDescription))
        assertTrue(first.text(R.id.tvCode).startsWith("// app/build.gradle\ndependencies {"))
        // The titles run from Step 1 to Step 11 in order, each followed by a colon.
        assertEquals((1..11).map { "Step $it" }, rows().map { it.text(R.id.tvTitle).substringBefore(":") })
        // 1 + 1 + 4 + 4 + 1 = 11 language labels, one for each step.
        assertEquals(
            listOf("GRADLE", "XML") + List(4) { "KOTLIN" } + List(4) { "JAVASCRIPT" } + "TEXT",
            rows().map { it.text(R.id.tvLanguage) },
        )
        assertTrue(rows().all { it.text(R.id.tvDescription).isNotBlank() && it.text(R.id.tvCode).isNotBlank() })
    }

    @Test
    fun aStepsCopyButtonCopiesItsCode() {
        start()
        val step = rows().first()

        step.findViewById<View>(R.id.btnCopy).performClick()

        assertEquals(step.text(R.id.tvCode), clipboardText())
        assertEquals("Copied: Step 1: Add SDK Dependency", latestToast())
    }

    @Test
    fun copyAllCopiesEveryStepUnderItsTitle() {
        start()

        click(R.id.btnCopyAllCode)

        // Copy all joins the steps with a blank line and puts each code block under a "// title"
        // line.
        val expected = rows().joinToString("\n\n") { "// ${it.text(R.id.tvTitle)}\n${it.text(R.id.tvCode)}" }
        assertEquals(expected, clipboardText())
        assertEquals("All code copied", latestToast())
    }

    @Test
    fun tappingACodeBlockExpandsAndCollapsesIt() {
        start()
        val code = rows().first().findViewById<TextView>(R.id.tvCode)
        // Collapsed code shows 3 lines, and expanded code uses Int.MAX_VALUE.
        assertEquals(3, code.maxLines)
        val list = view<RecyclerView>(R.id.recyclerViewCode)
        (list.adapter as CodeSnippetAdapter).bindViewHolder(list.getChildViewHolder(rows().first()) as CodeSnippetAdapter.ViewHolder, 0)
        assertEquals("a row bound again starts collapsed", 3, code.maxLines)

        code.performClick()
        assertEquals(Int.MAX_VALUE, code.maxLines)
        code.performClick()
        assertEquals(3, code.maxLines)
    }

    @Test
    fun websiteTabSwapsTheSectionsAndShowsAQrPreview() {
        start()

        click(R.id.tabWebsite)
        assertTrue(showsWebsite())
        assertEquals(Color.WHITE, view<TextView>(R.id.tabWebsite).currentTextColor)
        assertEquals("Website Login QR", text(R.id.tvQRTitle))
        // Switching to the website tab draws a QR for the default app ID straight away.
        assertTrue(qrText().startsWith("moonid://auth?app_id=com.your.app&action=login&"))

        click(R.id.tabMobile)
        assertTrue(showsMobile())
    }

    @Test
    fun generateQrEncodesTheTypedAppIdAndRedirectUri() {
        start()
        click(R.id.tabWebsite)
        // The fields are filled after the tab switch and before the button press; the QR encodes
        // what is typed at click time.
        view<EditText>(R.id.etAppId).setText("com.shop.app")
        view<EditText>(R.id.etRedirectUri).setText("https://shop.example/auth/done?x=1&y=2")

        click(R.id.btnGenerateQR)

        assertEquals(loginLink("com.shop.app", "https://shop.example/auth/done?x=1&y=2"), qrText())
        assertEquals("QR Generated", text(R.id.tvQRTitle))
        assertEquals("App ID: com.shop.app", text(R.id.tvQRSubtitle))
        assertEquals("QR Code generated", latestToast())
    }

    @Test
    fun copyWebCodeUsesTheTypedAppIdAndRedirectUri() {
        start()
        click(R.id.tabWebsite)
        view<EditText>(R.id.etAppId).setText("com.shop.app")
        view<EditText>(R.id.etRedirectUri).setText("https://shop.example/auth/done")

        click(R.id.btnCopyWebCode)

        val code = clipboardText()
        assertTrue(code.startsWith("async function loginWithMoonID() {"))
        assertTrue("'?app_id=com.shop.app' +" in code)
        // The snippet embeds the typed values as JavaScript string literals and leaves the
        // redirect URI to encodeURIComponent at run time, so it is not encoded here.
        assertTrue("'&redirect_uri=' + encodeURIComponent('https://shop.example/auth/done') +" in code)
        assertEquals("Web code copied", latestToast())
    }

    @Test
    fun emptyFieldsFallBackToTheExampleAppIdAndRedirectUri() {
        start()
        click(R.id.tabWebsite)

        click(R.id.btnGenerateQR)
        // Empty fields fall back to the example values, both in the QR and in the copied code.
        assertEquals(loginLink("com.your.app", "https://your-website.com/auth/callback"), qrText())
        assertEquals("App ID: com.your.app", text(R.id.tvQRSubtitle))

        click(R.id.btnCopyWebCode)
        val code = clipboardText()
        assertTrue("'?app_id=com.your.app' +" in code)
        assertTrue("encodeURIComponent('https://your-website.com/auth/callback')" in code)
    }

    @Test
    fun linkButtonsOpenTheDownloadTheWebsiteAndAnEmailToSupport() {
        start()
        // nextStartedActivity takes the next recorded intent off Robolectric's queue, so each
        // click's intent is read right after the click.
        fun opened(id: Int): Intent {
            click(id)
            return shadowOf(screen).nextStartedActivity
        }

        for ((id, link) in listOf(
            R.id.btnDownloadApk to "https://github.com/example-org/example-app/releases/latest",
            R.id.btnOpenWebsite to "https://developer-portal.example/developers",
        )) {
            val view = opened(id)
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(Uri.parse(link), view.data)
        }

        // Support opens a chooser that wraps an ACTION_SEND email intent, not the mail intent
        // directly.
        val chooser = opened(R.id.btnContactSupport)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed getParcelableExtra overload needs API 33, so the deprecated one is used and
        // its warning suppressed.
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        // message/rfc822 limits the chooser to apps that handle email.
        assertEquals("message/rfc822", email.type)
        assertArrayEquals(arrayOf("support@developer-portal.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }
}
