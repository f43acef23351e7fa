/*
 * Shows a draggable overlay window, drawn over other apps, that lists the given sounds and plays
 * the one a row picks. The init block inflates the layout, attaches a ListAdapter to the
 * RecyclerView, installs a drag listener and builds centred overlay LayoutParams. show() adds the
 * view to the WindowManager and dismiss() removes it and frees the single shared MediaPlayer.
 */
package com.eldemex.kizsesisakasipro

import android.content.Context
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eldemex.kizsesisakasipro.Adapter.ListAdapter
import com.eldemex.kizsesisakasipro.Adapter.Sound_Get_Set

class SimpleFloatingWindow(private val context: Context, localSoundList: ArrayList<Sound_Get_Set>){

    /**
     * Raw screen position of the last ACTION_DOWN; compared with lastX/lastY it gives how far the
     * finger has moved in the current gesture.
     */
    private var firstX: Int = 0
    private var firstY: Int = 0
    /**
     * Tracks whether floatView is attached, so the view is never added or removed twice.
     */
    private var isShowing: Boolean = false
    private var lastX: Int = 0
    private var lastY: Int = 0
    private var mPlayButton: AppCompatButton? = null
    private var mediaPlayer: MediaPlayer? = null
    private val onTouchListener: View.OnTouchListener
    /**
     * Set by each ACTION_MOVE and returned by onTouch for every event type.
     */
    private var touchConsumedByMove: Boolean = false

    private var windowManager: WindowManager? = null

    private var floatView: View

    private lateinit var layoutParams: WindowManager.LayoutParams


    /**
     * Looked up once and cached, so every add, update and remove uses the same WindowManager.
     */
    private fun getWindowManager(): WindowManager? {
        if (windowManager == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return windowManager
    }
    /**
     * Does nothing without overlay permission. Calling dismiss() first means a second show()
     * removes the view before adding it again.
     */
    fun show() {
        if (getCanDrawOverlays(context)) {
            dismiss()
            isShowing = true
            val manager = getWindowManager()
            if (manager != null) {
                manager.addView(floatView, layoutParams)
            }
        }
    }

    /**
     * Overlay permission is a runtime setting only from API 23; on earlier versions it comes with
     * the install, so true is returned.
     */
    private fun getCanDrawOverlays(ctx: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(ctx)
        } else true
    }

    init {
        val inflater = LayoutInflater.from(context)
        floatView = inflater.inflate(R.layout.layout_floating_window, null)
        onTouchListener = object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

                // Taken from the state left by the previous event, so the threshold lags one
                // event: a down at (100,100) followed by moves to (103,101), (110,104) and
                // (115,106) gives movedX values of 0, 3 and 10. Only the third move shifts the
                // window, by deltaX 5 and deltaY 2.
                val movedX: Int = lastX - firstX
                val movedY: Int = lastY - firstY
                when (motionEvent.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = motionEvent.rawX.toInt()
                        lastY = motionEvent.rawY.toInt()
                        firstX = lastX
                        firstY = lastY
                    }
                    // Runs on every release, even one that ends a drag.
                    MotionEvent.ACTION_UP -> view.performClick()
                    MotionEvent.ACTION_MOVE -> {
                        val deltaX: Int =
                            (motionEvent.rawX.toInt() - lastX)
                        val deltaY: Int =
                            (motionEvent.rawY.toInt() - lastY)
                        lastX = motionEvent.rawX.toInt()
                        lastY = motionEvent.rawY.toInt()
                        // Movements under 5 px are not treated as a drag
                        if (Math.abs(movedX) < 5 && Math.abs(movedY) < 5) {
                            touchConsumedByMove = false
                        } else if (motionEvent.pointerCount == 1) {
                            // With CENTER gravity, adding the finger's step to x and y moves the
                            // window by the same number of pixels.
                            layoutParams.x += deltaX
                            layoutParams.y += deltaY
                            touchConsumedByMove = true
                            val manager = getWindowManager()
                            manager?.updateViewLayout(floatView, layoutParams)
                        } else {
                            touchConsumedByMove = false
                        }
                    }
                }
                return touchConsumedByMove
            }
        }

        val mAdapter: ListAdapter = ListAdapter(
            context,
            localSoundList,
            object: ListAdapter.Listener {
                override fun onPlaySound(playURL: String) {
                    // Only one sound plays at a time: the previous one is stopped and released
                    // before a new player is created.
                    stopMediaPlayer()
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(playURL))
                    // create returns null when the source can't be opened, e.g. offline.
                    mediaPlayer?.start()

                }

                override fun onFavoriteChange(soundID: String, isFavorite: Boolean) {
                }
            },
            true
        )

        val closeButton = floatView.findViewById<AppCompatImageView>(R.id.closeDialog)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
        val t1liste = floatView.findViewById<RecyclerView>(R.id.t1liste)
        t1liste.adapter = mAdapter


        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        t1liste.layoutManager = mLayoutManager
        floatView.setOnTouchListener(onTouchListener)
        val params = WindowManager.LayoutParams()
        // Not focusable, so the overlay does not take key focus from the app underneath.
        params.format = PixelFormat.TRANSLUCENT
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; older versions use
        // TYPE_TOAST.
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_TOAST
        // Centred, so x and y are offsets from the screen centre.
        params.gravity = Gravity.CENTER
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The touch listener reads this lateinit field, and touches can only arrive after show()
        // has added the view.
        layoutParams = params

    }
    /**
     * The isShowing guard makes this a no-op when the window is hidden, as it is on a first
     * show().
     */
    fun dismiss() {
        if (isShowing) {
            stopMediaPlayer()
            val windowManager = getWindowManager()
            windowManager?.removeView(floatView)
            isShowing = false
        }
    }

    /**
     * Calls stop() only while the sound is playing but always calls release(), then clears the
     * field so a repeat call does nothing.
     */
    private  fun stopMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }
}
