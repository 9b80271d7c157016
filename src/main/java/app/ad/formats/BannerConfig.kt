package app.ad.formats

class BannerConfig protected constructor() : banner.BannerAdBase(null)
