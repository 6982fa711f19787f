/*
 * Stand-in for the app's sign-in, a service this project doesn't rebuild: a nickname and a button.
 * Signing in makes that nickname the signed-in user and goes back to where it was opened.
 */
package com.app.youzhuang.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.app.youzhuang.R
import com.app.youzhuang.app.AppCache
import com.app.youzhuang.models.User
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : Activity() {
    companion object {
        fun showClose(fragment: Fragment) = fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        btLogin.setOnClickListener {
            AppCache.user = User(etNickname.text.toString())
            finish()
        }
    }
}
