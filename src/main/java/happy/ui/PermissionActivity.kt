package happy.ui

import android.os.Bundle
import com.zalveren.live.R
import happy.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_permission.*

class PermissionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        title_center_text.text = "权限设置"
        title_back.setOnClickListener { finish() }
        // Each row is bound to the permission it shows.
        ps_location.bindPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        ps_camera.bindPermission(android.Manifest.permission.CAMERA)
        ps_voice.bindPermission(android.Manifest.permission.RECORD_AUDIO)
        // One switch covers storage, so it is bound to both the read and write permissions.
        ps_storge.bindPermission(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
}
