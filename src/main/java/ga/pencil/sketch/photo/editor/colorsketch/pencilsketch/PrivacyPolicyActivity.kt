package ga.pencil.sketch.photo.editor.colorsketch.pencilsketch

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the app's privacy policy, opened from the main screen's Privacy menu item.
 */
class PrivacyPolicyActivity : AppCompatActivity() {
    /**
     * The layout shows R.string.privacy_policy in one TextView, as MainActivityTest checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
