/*
 * Plain stand-in for the ad service (com.facebook.ads), which no registry here serves and which is
 * not rebuilt. It serves no ad: a load brings nothing, no ad is ever loaded, show() shows nothing,
 * and no listener callback fires by itself.
 */
package com.facebook.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface Ad

class AdError

enum class AdSize(val heightDp: Int) { BANNER_HEIGHT_50(50) }

/** An empty banner of the size's height, for the screens' banner containers. */
class AdView(context: Context, placementId: String, adSize: AdSize) : View(context), Ad {
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (adSize.heightDp * resources.displayMetrics.density).toInt())
    }

    fun loadAd() {}

    fun destroy() {}
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    /**
     * This is always false in this stub, while the real SDK reports true once an ad has loaded.
     */
    val isAdLoaded = false

    fun buildLoadAdConfig() = LoadConfigBuilder()

    fun loadAd(config: LoadAdConfig) {}

    fun show() = false

    fun destroy() {}

    class LoadConfigBuilder {
        fun withAdListener(listener: InterstitialAdListener?) = this

        fun build() = LoadAdConfig()
    }

    class LoadAdConfig
}

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}
