/*
 * Sets up a permission-settings screen whose back control closes it and whose four
 * PermissionSwitch rows are each bound, through bindPermission, to one or more Android runtime
 * permissions.
 */
package happy.ui

import android.os.Bundle
import com.zalveren.live.R
import android.view.View
import android.widget.TextView
import happy.ui.base.BaseActivity
import happy.view.PermissionSwitch

class PermissionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        findViewById<TextView>(R.id.title_center_text).text = "权限设置"
        findViewById<View>(R.id.title_back).setOnClickListener { finish() }
        findViewById<PermissionSwitch>(R.id.ps_location).bindPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        findViewById<PermissionSwitch>(R.id.ps_camera).bindPermission(android.Manifest.permission.CAMERA)
        findViewById<PermissionSwitch>(R.id.ps_voice).bindPermission(android.Manifest.permission.RECORD_AUDIO)
        // The storage row passes both the read and the write permission, so one switch covers the
        // pair.
        findViewById<PermissionSwitch>(R.id.ps_storge).bindPermission(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
}
