package app.ad.formats

class BannerConfig protected constructor() : app.ads.BannerAd(null)
