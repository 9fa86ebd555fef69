package com.valvirix.sactin

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.stubs.Portal
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs each screen against a fresh portal stand-in on this machine. */
abstract class PortalTest {
    lateinit var portal: Portal

    @Before
    fun startPortal() {
        portal = Portal()
        // Set before any screen opens, so every client built during the test talks to this portal.
        System.setProperty("sactin.base_url", portal.url)
    }

    @After
    fun stopPortal() = portal.stop()

    /** Runs the main looper, while network replies and background tasks arrive, until [done]. */
    fun idleUntil(done: () -> Boolean) {
        // After about ten seconds, check throws IllegalStateException("timed out").
        val end = System.currentTimeMillis() + 10_000
        // The do-while runs the looper at least once even when the condition already holds, so
        // idleUntil { true } acts as a single flush.
        do {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The real sleep gives the network threads wall-clock time; idleFor only moves the
            // main looper's clock 50 ms ahead.
            Thread.sleep(10)
        } while (!done())
    }

    fun openNewsLetters(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { !activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        return activity
    }

    /** The rows on screen as "title:1" when published, "title:0" when not. */
    fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        // findViewByPosition gives null for positions not laid out, so only rows on screen appear;
        // the textTitle filter then drops the loading row.
        return (0 until list.adapter!!.itemCount).mapNotNull { list.layoutManager!!.findViewByPosition(it) }
                .filter { it.findViewById<TextView>(R.id.textTitle) != null }
                .map {
                    val published = it.findViewById<SwitchCompat>(R.id.switchPublish).isChecked
                    "${it.findViewById<TextView>(R.id.textTitle).text}:${if (published) 1 else 0}"
                }
    }
}
