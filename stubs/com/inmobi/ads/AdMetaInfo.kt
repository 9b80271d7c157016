// Stand-in for the InMobi SDK, which no registry here serves: InMobi serves no ad here.
package com.inmobi.ads

class AdMetaInfo
