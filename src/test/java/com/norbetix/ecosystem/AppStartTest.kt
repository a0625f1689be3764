/*
 * Starts MainActivity on an empty install and checks that the home screen shows the empty-state
 * panel and its prompt while the identity list stays hidden.
 */
package com.norbetix.ecosystem

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTest() {

    @Test
    fun freshInstallStartsOnTheEmptyHomeScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(app is MoonIDApp)

        val emptyState = activity.findViewById<View>(R.id.emptyState)
        // Polled rather than read at once, so a visibility change that lands after setup() returns
        // still counts.
        waitUntil("empty state") { emptyState.visibility == View.VISIBLE }
        assertEquals("No identities found\nTap + to create one", activity.findViewById<TextView>(R.id.tvEmptyMessage).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recyclerView).visibility)
    }
}
