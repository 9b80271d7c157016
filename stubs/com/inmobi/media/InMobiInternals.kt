// Stand-in for InMobi SDK internals, which no registry here serves. R8 merged their lambdas into the app's
// dispatch classes (app/color, app/handlers); only InMobi code would reach those branches, and no InMobi ad runs here.
package com.inmobi.media

import android.app.ApplicationExitInfo
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.webkit.JsResult
import android.widget.RelativeLayout
import com.inmobi.ads.AdMetaInfo

class G0 { companion object { fun a(owner: G0?, info: ApplicationExitInfo?) {} } }
class Kb { companion object { fun a(owner: Kb?, bytes: ByteArray?) {} } }
class N0 { companion object { fun a(context: Context?, owner: N0?) {} } }
class S9 { companion object { fun a(owner: S9?, value: String?) {} } }
class X5 { companion object { fun a(owner: X5?, context: Context?) {} } }
class i1_2 { companion object { fun a(owner: i1_2?, layout: RelativeLayout?) {} } }
class k3_2 { companion object { fun a(map: Map<*, *>?, context: Context?) {} } }
class k7_2 { companion object { fun a(owner: Any?, container: k7_2?) {} } }
class v1_2 { companion object { fun y(owner: v1_2?, info: AdMetaInfo?) {} } }
class w0_2 { companion object { fun a(context: Context?, owner: w0_2?) {}; fun c(owner: w0_2?, value: S9?) {} } }
class k1_2
class u_2 { companion object { fun b(key: Int, task: k1_2?) {} } }
class b2_2 { companion object { fun a(owner: b2_2?, view: View) {} } }
class W6
class x7_2 { companion object { fun a(owner: x7_2?, value: W6?, view: View) {} } }
class Ib
class A4
class A3 { companion object { fun a(owner: A3?, payload: Ib?, enabled: Boolean) {} } }
class Y1 { companion object { fun c(target: String?, enabled: Boolean, payload: A4?) {} } }
class y6_2
class w6_2 { companion object { fun a(owner: w6_2?, payload: y6_2?, enabled: Boolean) {} } }
class R9 { companion object { fun b(result: JsResult?, dialog: DialogInterface, which: Int) {} } }
class z6_2 { companion object { fun a(owner: z6_2?, view: View) {} } }
class m9_2 { companion object { fun a(ref: Any?, sink: m9_2, result: Int) {} } }
