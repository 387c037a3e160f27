/*
 * Drives sing-box through libbox. initLibbox sets Go runtime variables and the base, working and
 * temp paths, then marks setupDone. startService builds a platform interface from the VPN service
 * and the TUN callback, starts a command server and loads the config. stopService closes the
 * service and the server. setTunBuilderCallback must be called before startService, and started
 * both blocks double starts and tells stopService whether cleanup is needed.
 */
package com.norritro.vpn

import android.content.Context
import android.net.VpnService
import android.system.Os

import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.OverrideOptions
import io.nekohasekai.libbox.SetupOptions

/**
 * 封装 sing-box libbox 的 setup、CommandServer 启停与 TUN 接口衔接。
 */
class SingBoxService(
	private val context: Context,
	private val vpnService: VpnService  // 用于配置 TUN 的 VPN Service
) {
	private var commandServer: CommandServer? = null
	private var tunBuilderCallback: TunBuilder? = null
	
	companion object {
		private const val TAG = "SingBoxService"
	}
	
	/**
	 * 设置 VPN Service 的 Builder 回调
	 */
	fun setTunBuilderCallback(callback: TunBuilder) {
		tunBuilderCallback = callback
	}

	/**
	 * 初始化 libbox（设置基础路径和选项）
	 */
	fun initLibbox() {
		// 设置 Go 运行时的 GC 与并发参数
		try {
			val cores = Runtime.getRuntime().availableProcessors()
			Os.setenv("GOGC", "50", true)
			// GOGC 50 makes the Go collector run once the heap grows by half over live data.
			// GOMAXPROCS gets the core count, for example "8" on an eight-core device.
			Os.setenv("GOMAXPROCS", "$cores", true)
		} catch (e: Exception) {
		}
		
		val baseDir = context.filesDir
		
		val options = SetupOptions().apply {
			basePath = baseDir.absolutePath
			workingPath = baseDir.absolutePath
			tempPath = context.cacheDir.absolutePath

			fixAndroidStack = true

			commandServerListenPort = 0
			logMaxLines = 300

			debug = false

			crashReportSource = "norritro"
		}
		
		try {
			Libbox.setup(options)
			baseDir.absolutePath
		} catch (e: Exception) {
			throw e
		}
		setupDone = true
	}

	var started = false
	var setupDone = false

	/**
	 * 启动代理服务；若已启动则直接返回。
	 * @param config sing-box 配置 JSON 字符串
	 */
	fun startService(config: String) {
		if (started) return

		val tunCallback = tunBuilderCallback 
			?: throw IllegalStateException("TunBuilderCallback 未设置，请先调用 setTunBuilderCallback()")
		
		val platformInterface = VpnPlatformInterface(vpnService, tunCallback)

		try {
			val serverHandler = NoOpCommandServerHandler()
			commandServer = Libbox.newCommandServer(serverHandler, platformInterface)
			commandServer?.start()

			commandServer?.startOrReloadService(config, OverrideOptions())
			
			started = true
		} catch (e: Exception) {
			// A failure after the server was created leaves commandServer set while started is
			// still false. stopService still closes it because it checks both.
			stopService()
			throw e
		}
	}

	/**
	 * 停止代理服务并断开所有回调；未启动时调用安全无副作用。
	 */
	fun stopService() {
		if (!started && commandServer == null) return
		
		try {
			commandServer?.closeService()
		} catch (e: Exception) {
		}
		
		try {
			commandServer?.close()
		} catch (e: Exception) {
		}
		
		commandServer = null
		started = false
	}
}
