/*
 * An activity that shows IptvApp as its Compose content under a dark Material 3 colour scheme.
 */
package com.example.cyravio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.lifecycle.viewmodel.compose.viewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // viewModel() scopes the ViewModel to this activity, so it survives configuration
                // changes such as rotation.
                IptvApp(channelViewModel = viewModel())
            }
        }
    }
}
