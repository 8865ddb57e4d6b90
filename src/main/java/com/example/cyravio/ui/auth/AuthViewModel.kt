package com.example.cyravio.ui.auth

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.cyravio.data.DeviceActivationClient
import com.example.cyravio.data.DeviceActivationResult
import com.example.cyravio.data.DeviceKeyManager
import com.example.cyravio.data.DeviceLogClient
import com.example.cyravio.data.StableDeviceId
import com.example.cyravio.data.XtreamPreferences
import com.example.cyravio.util.DeviceType
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.XtreamAccountInfo
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ChannelRepository()
    private val xtreamPreferences = XtreamPreferences(application.applicationContext)
    private val deviceActivationClient = DeviceActivationClient()
    private val deviceLogClient = DeviceLogClient()
    private val deviceCommandPreferences = application.applicationContext
        .getSharedPreferences("device_command_state", Context.MODE_PRIVATE)

    private val _account = MutableStateFlow<XtreamAccountInfo?>(null)
    val account: StateFlow<XtreamAccountInfo?> = _account.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _licenseLabel = MutableStateFlow("Licenca: Nije aktivirana")
    val licenseLabel: StateFlow<String> = _licenseLabel.asStateFlow()

    private val _currentSource = MutableStateFlow<PlaylistSource.XtreamCodes?>(null)
    val currentSource: StateFlow<PlaylistSource.XtreamCodes?> = _currentSource.asStateFlow()

    val currentXtreamSource: PlaylistSource.XtreamCodes? get() = _currentSource.value

    val deviceMac: String
        get() = DeviceKeyManager.getMacAddress(getApplication<Application>().applicationContext)

    val deviceKey: String
        get() = DeviceKeyManager.getDeviceKey(getApplication<Application>().applicationContext)

    val deviceConnectionType: String
        get() = DeviceKeyManager.getConnectionType(getApplication<Application>().applicationContext)

    private fun updateLicenseLabel(activation: DeviceActivationResult) {
        // Redosled: trajna, godisnja (do datuma), trial (do datuma), placena/aktivna (datum), neaktivirana.
        val status = activation.licenseStatus.orEmpty().lowercase()
        val type = activation.licenseType.orEmpty().lowercase()
        val rawExpiry = activation.trialEndsAt?.takeIf { it.isNotBlank() }
            ?: activation.licenseExpiresAt?.takeIf { it.isNotBlank() }

        val expiry = rawExpiry?.let { formatLicenseExpiry(it) }

        _licenseLabel.value = when {
            type in setOf("lifetime", "permanent", "trajna") || status in setOf("lifetime", "permanent") ->
                "Licenca: Trajna"
            type in setOf("annual", "yearly", "year", "godisnja", "godišnja") ->
                if (expiry != null) "Licenca: Godišnja • do $expiry" else "Licenca: Godišnja"
            status in setOf("trial", "active_trial") || type == "trial" ->
                if (expiry != null) "Licenca: Trial • do $expiry" else "Licenca: Trial"
            status in setOf("paid", "admin_approved", "active") ->
                expiry ?: ""
            !activation.activated -> "Licenca: Nije aktivirana"
            else -> ""
        }
    }

    private fun formatLicenseExpiry(value: String): String {
        return try {
            val parsed = Instant.parse(value)
            DateTimeFormatter
                .ofPattern("dd.MM.yyyy HH:mm")
                .withZone(ZoneId.systemDefault())
                .format(parsed)
        } catch (e: Exception) {
            val datePart = value.substringBefore('T')
            val parts = datePart.split("-")
            if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else value
        }
    }

    private fun saveLastActivationToken(token: String) {
        deviceCommandPreferences.edit()
            .putString("last_activation_token", token)
            .apply()
    }

    private val lastActivationToken: String?
        get() = deviceCommandPreferences.getString("last_activation_token", null)

    fun checkDeviceActivation(
        macAddress: String,
        deviceKey: String,
        onResult: (Boolean, String?) -> Unit,
        forceReactivation: Boolean = false
    ) {
        if (_loading.value) return
        if (macAddress.isBlank() || macAddress == "N/A") {
            onResult(false, "MAC adresa uređaja nije dostupna.")
            return
        }
        if (deviceKey.isBlank()) {
            onResult(false, "Device Key nije dostupan.")
            return
        }

        _loading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val ctx = getApplication<Application>().applicationContext

                val activation = deviceActivationClient.checkActivation(
                    macAddress = macAddress,
                    deviceKey = deviceKey,
                    deviceId = StableDeviceId.get(ctx),
                    isAndroidTv = DeviceType.isAndroidTv(ctx)
                )
                updateLicenseLabel(activation)

                if (!activation.activated) {
                    _error.value = null
                    onResult(false, activation.message)
                    return@launch
                }

                val token = activation.activationToken?.trim()
                if (token.isNullOrBlank()) {
                    _error.value = "Server nije vratio aktivacionu komandu."
                    onResult(false, _error.value)
                    return@launch
                }

                // Isti token kao poslednji primenjeni: bez prinudne reaktivacije ceka se nova komanda.
                val lastToken = lastActivationToken
                if (!forceReactivation && lastToken != null && lastToken == token) {
                    _error.value = null
                    onResult(false, "ČEKA AKTIVACIJU")
                    return@launch
                }

                val payloadUrl = activation.url?.trim()?.trimEnd('/')
                val username = activation.username?.trim()
                val password = activation.password?.trim()
                if (payloadUrl.isNullOrBlank() || username.isNullOrBlank() || password.isNullOrBlank()) {
                    _error.value = "Server nije vratio kompletne IPTV podatke."
                    onResult(false, "Server nije vratio kompletne IPTV podatke.")
                    return@launch
                }

                val xtreamSource = PlaylistSource.XtreamCodes(
                    host = payloadUrl,
                    username = username,
                    password = password
                )

                // Novi activation_token: prvo potvrdi da su IPTV podaci validni, zatim trajno sacuvaj token.
                val account = repository.getXtreamAccountInfo(xtreamSource)
                saveLastActivationToken(token)
                xtreamPreferences.saveLogin(xtreamSource)

                _currentSource.value = xtreamSource
                _account.value = account
                _error.value = null
                onResult(true, "AKTIVIRAN")
            } catch (e: Exception) {
                val msg = e.message ?: "Nije moguće proveriti aktivaciju uređaja."
                _error.value = msg
                onResult(false, msg)
            } finally {
                _loading.value = false
            }
        }
    }

    fun checkDeviceStillActivated(onDeactivated: () -> Unit) {
        if (_currentSource.value == null) return
        val ctx = getApplication<Application>().applicationContext
        val currentMac = DeviceKeyManager.getMacAddress(ctx)
        val currentDeviceKey = DeviceKeyManager.getDeviceKey(ctx)
        if (currentMac.isBlank() || currentMac == "N/A" || currentDeviceKey.isBlank()) return

        viewModelScope.launch {
            try {
                val activation = deviceActivationClient.checkActivation(
                    macAddress = currentMac,
                    deviceKey = currentDeviceKey,
                    deviceId = StableDeviceId.get(ctx),
                    isAndroidTv = DeviceType.isAndroidTv(ctx)
                )
                updateLicenseLabel(activation)
                if (activation.activated) {
                    val host = activation.url?.trim()?.trimEnd('/')
                    val user = activation.username?.trim()
                    val pass = activation.password?.trim()
                    if (DeviceType.isAndroidTv(ctx) && !host.isNullOrBlank() && !user.isNullOrBlank() && !pass.isNullOrBlank()) {
                        val newSource = PlaylistSource.XtreamCodes(
                            host = host,
                            username = user,
                            password = pass
                        )
                        if (newSource != _currentSource.value) {
                            val account = repository.getXtreamAccountInfo(newSource)
                            xtreamPreferences.saveLogin(newSource)
                            _currentSource.value = newSource
                            _account.value = account
                        }
                    }

                    val recentToken = activation.activationToken?.trim()
                    if (!recentToken.isNullOrBlank()) {
                        saveLastActivationToken(recentToken)
                    }
                }

                if (!activation.activated) {
                    clearSession()
                    onDeactivated()
                }
            } catch (e: Exception) {
                // Greska pri proveri ne menja trenutnu sesiju.
            }
        }
    }

    fun loginXtream(source: PlaylistSource.XtreamCodes, onSuccess: () -> Unit) {
        if (_loading.value) return
        _loading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val account = repository.getXtreamAccountInfo(source)
                xtreamPreferences.saveLogin(source)
                _currentSource.value = source
                _account.value = account
                _error.value = null
                onSuccess()
            } catch (e: Exception) {
                _error.value = e.message ?: "Login nije uspeo."
            } finally {
                _loading.value = false
            }
        }
    }

    fun restoreXtreamLogin(onSuccess: () -> Unit = {}) {
        val saved = xtreamPreferences.getLogin() ?: return
        _loading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val ctx = getApplication<Application>().applicationContext
                val macAddress = DeviceKeyManager.getMacAddress(ctx)
                val deviceKey = DeviceKeyManager.getDeviceKey(ctx)
                if (macAddress.isBlank() || macAddress == "N/A" || deviceKey.isBlank()) {
                    _error.value = "Nije moguće proveriti uređaj."
                    return@launch
                }

                val activation = deviceActivationClient.checkActivation(
                    macAddress = macAddress,
                    deviceKey = deviceKey,
                    deviceId = StableDeviceId.get(ctx),
                    isAndroidTv = DeviceType.isAndroidTv(ctx)
                )
                updateLicenseLabel(activation)
                if (!activation.activated) {
                    clearSession()
                    return@launch
                }

                val host = activation.url?.trim()?.trimEnd('/')
                val user = activation.username?.trim()
                val pass = activation.password?.trim()
                if (DeviceType.isAndroidTv(ctx) && (host.isNullOrBlank() || user.isNullOrBlank() || pass.isNullOrBlank())) {
                    _error.value = "Server nije vratio kompletne IPTV podatke."
                    return@launch
                }
                val source = if (DeviceType.isAndroidTv(ctx)) {
                    PlaylistSource.XtreamCodes(
                        host = host.orEmpty(),
                        username = user.orEmpty(),
                        password = pass.orEmpty()
                    )
                } else {
                    saved
                }
                val account = repository.getXtreamAccountInfo(source)

                xtreamPreferences.saveLogin(source)
                _currentSource.value = source
                _account.value = account
                _error.value = null
                onSuccess()
            } catch (e: Exception) {
                _error.value = e.message ?: "Nije moguće proveriti aktivaciju uređaja."
            } finally {
                _loading.value = false
            }
        }
    }

    fun clearSession() {
        xtreamPreferences.clearLogin()
        _currentSource.value = null
        _account.value = null
        _error.value = null
    }

    fun manualLogout(onLogout: () -> Unit = {}) {
        val ctx = getApplication<Application>().applicationContext
        val macAddress = DeviceKeyManager.getMacAddress(ctx)
        val deviceKey = DeviceKeyManager.getDeviceKey(ctx)

        viewModelScope.launch {
            runCatching {
                deviceLogClient.sendLog(macAddress, deviceKey, "manual_logout", "Ručna odjava")
            }
            clearSession()
            onLogout()
        }
    }

    fun logout() {
        clearSession()
    }
}
