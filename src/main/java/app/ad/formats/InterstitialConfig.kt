package app.ad.formats

class InterstitialConfig protected constructor() : app.ads.InterstitialAdapter(null)
