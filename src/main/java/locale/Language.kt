package locale

import java.util.Locale

// The languages the app offers, with the locale each one stands for.
enum class Language(val language: String, val country: String = "") {
    EN("en"),
    FIL("fil"),
    AR("ar"),
    DE("de"),
    ES("es"),
    ES_MX("es", "MX"),
    FR("fr"),
    HI("hi"),
    IN("in"),
    IT("it"),
    MS("ms"),
    NL("nl"),
    PL("pl"),
    PT("pt"),
    PT_BR("pt", "BR"),
    UR("ur"),
    VI("vi"),
    BN_BD("bn", "BD"),
    TR("tr"),
    KO("ko"),
    JA("ja");

    val locale: Locale
        get() = Locale(language, country)
}
