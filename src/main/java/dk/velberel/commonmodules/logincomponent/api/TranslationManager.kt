/*
 * Looks up localized strings, preferring a string resource bundled in the app and falling back to
 * the Lokalise SDK. The companion object is a SingletonHolder, so one shared manager comes from
 * TranslationManager.getInstance(context). The lookup helpers are called on the companion
 * directly, without an instance. Instances keep a list of Translation entries that getTranslation
 * searches by key. AzureLanguage maps language codes to resource names that go through the same
 * bundled-resource lookup.
 */
package dk.velberel.commonmodules.logincomponent.api

import android.content.Context
import com.lokalise.sdk.LokaliseResources

/**
 * The constructor is private, so instances come only from getInstance, which builds the manager
 * with the Context from its first call.
 */
class TranslationManager private constructor(private var ctx: Context){

    private var translationQueue = mutableListOf<Translation>()

    /**
     * getTranslation searches this list linearly and returns the first entry whose key matches, so
     * an earlier entry shadows any later duplicate.
     */
    private var translationCache = mutableListOf<Translation>()

    private fun translateService() {
    }

    /**
     * Invokes the callback synchronously on the calling thread. Only onFinished is called here,
     * never onError.
     */
    private fun finished(onFinished: OnTranslationFinished) {
        onFinished.onFinished()
    }

    /**
     * Returns null when no cached entry has exactly this key. The comparison is case-sensitive and
     * ignores languageCode, so entries for different languages with the same key are not told
     * apart.
     */
    public fun getTranslation(key: String): Translation? {

        for(item in translationCache) {
            if(item.key == key) {
                return item
            }
        }

        return null
    }

    fun isActive() {
    }

    fun setIsTranslationPresented() {

    }

    /**
     * Implementers override OnFinished with an upper-case O, unlike the lower-case onFinished of
     * OnTranslationFinished.
     */
    interface OnPickerFinished {
        fun OnFinished(languageCode: String)
    }

    interface OnTranslationFinished {
        fun onFinished()
        fun onError()
    }

    /**
     * The creator lambda runs at most once, on the first getInstance call. Later calls return that
     * manager whatever Context they pass.
     */
    companion object : SingletonHolder<TranslationManager, Context>({ context ->
        TranslationManager(context)
    }) {

        // Falls back to Lokalise when no bundled string resource is found.
        fun getLokalisedString(key: String?, context: Context): String? {

            // A null key is looked up as an empty string in both sources. getStringResourceByName
            // returns an empty string rather than null for an unknown name, so the check below
            // treats both cases as not found.
            val bundled = getStringResourceByName(key.orEmpty(), context)
            // Example: a key present among the app's string resources returns the bundled text
            // without touching Lokalise. A key absent there, or one whose bundled value is empty,
            // is passed to LokaliseResources, and its result is returned as is.
            if (bundled == null || bundled.isEmpty()) {
                return LokaliseResources(context).getString(key.orEmpty())
            } else {
                return bundled
            }
        }

        // Finds a string resource by its name rather than by its id, searching only the app's own
        // package.
        public fun getStringResourceByName(name: String, context: Context): String? {
            val packageName = context.packageName
            // getIdentifier returns 0 when no resource of type string has this name in the
            // package.
            val resId: Int = context.resources.getIdentifier(name, "string", packageName)
            // An unknown name yields an empty string instead of null, so callers must test for
            // emptiness as well as null.
            if (resId.equals(0)) {
                return ""
            } else {
                return context.getString(resId)
            }
        }

        // This overload takes a resource id and goes straight to Lokalise. Unlike the String
        // overload, it does no bundled lookup first.
        public fun getLokalisedString(key: Int, context: Context): String? {
            return LokaliseResources(context).getString(key)
        }
    }

    /**
     * The key, language code and optional translated text are fixed at construction; only the
     * presentation flag can change afterwards.
     */
    class Translation(val key: String, val languageCode: String, val translated: String?) {
        /**
         * Starts false for each new Translation and is changed directly by callers.
         */
        var isBeeingPresented = false
    }


    /**
     * Each constant pairs a language code in lanaugeCode with a resource name in lokaliseKey that
     * equals the constant's own name. Codes mix plain tags such as "da" with region or script
     * variants such as "fr-ca" and "zh-Hans", with letter case as written in each entry.
     */
    public enum class AzureLanguage(val lanaugeCode: String, val lokaliseKey: String) {
        azure_language_afrikaans_af("af","azure_language_afrikaans_af"),
        azure_language_albanian_sq("sq","azure_language_albanian_sq"),
        azure_language_amharic_am("am","azure_language_amharic_am"),
        azure_language_arabic_ar("ar","azure_language_arabic_ar"),
        azure_language_armenian_hy("hy","azure_language_armenian_hy"),
        azure_language_assamese_as("as","azure_language_assamese_as"),
        azure_language_azerbaijani_az("az","azure_language_azerbaijani_az"),
        azure_language_bangla_bn("bn","azure_language_bangla_bn"),
        azure_language_bashkir_ba("ba","azure_language_bashkir_ba"),
        azure_language_bosnian_latin_bs("bs","azure_language_bosnian_latin_bs"),
        azure_language_bulgarian_bg("bg","azure_language_bulgarian_bg"),
        azure_language_cantonese_traditional_yue("yue","azure_language_cantonese_traditional_yue"),
        azure_language_catalan_ca("ca","azure_language_catalan_ca"),
        azure_language_chinese_literary_lzh("lzh","azure_language_chinese_literary_lzh"),
        azure_language_chinese_simplified_zh_hans("zh-Hans","azure_language_chinese_simplified_zh_hans"),
        azure_language_chinese_traditional_zh_hant("zh-Hant","azure_language_chinese_traditional_zh_hant"),
        azure_language_croatian_hr("hr","azure_language_croatian_hr"),
        azure_language_czech_cs("cs","azure_language_czech_cs"),
        azure_language_danish_da("da","azure_language_danish_da"),
        azure_language_dari_prs("prs","azure_language_dari_prs"),
        azure_language_divehi_dv("dv","azure_language_divehi_dv"),
        azure_language_dutch_nl("nl","azure_language_dutch_nl"),
        azure_language_english_en("en","azure_language_english_en"),
        azure_language_estonian_et("et","azure_language_estonian_et"),
        azure_language_fijian_fj("fj","azure_language_fijian_fj"),
        azure_language_filipino_fil("fil","azure_language_filipino_fil"),
        azure_language_finnish_fi("fi","azure_language_finnish_fi"),
        azure_language_french_fr("fr","azure_language_french_fr"),
        azure_language_french_canada_fr_ca("fr-ca","azure_language_french_canada_fr_ca"),
        azure_language_georgian_ka("ka","azure_language_georgian_ka"),
        azure_language_german_de("de","azure_language_german_de"),
        azure_language_greek_el("el","azure_language_greek_el"),
        azure_language_gujarati_gu("gu","azure_language_gujarati_gu"),
        azure_language_haitian_creole_ht("ht","azure_language_haitian_creole_ht"),
        azure_language_hebrew_he("he","azure_language_hebrew_he"),
        azure_language_hindi_hi("hi","azure_language_hindi_hi"),
        azure_language_hmong_daw_mww("mww","azure_language_hmong_daw_mww"),
        azure_language_hungarian_hu("hu","azure_language_hungarian_hu"),
        azure_language_icelandic_is("is","azure_language_icelandic_is"),
        azure_language_indonesian_id("id","azure_language_indonesian_id"),
        azure_language_inuktitut_iu("iu","azure_language_inuktitut_iu"),
        azure_language_irish_ga("ga","azure_language_irish_ga"),
        azure_language_italian_it("it","azure_language_italian_it"),
        azure_language_japanese_ja("ja","azure_language_japanese_ja"),
        azure_language_kannada_kn("kn","azure_language_kannada_kn"),
        azure_language_kazakh_kk("kk","azure_language_kazakh_kk"),
        azure_language_khmer_km("km","azure_language_khmer_km"),
        azure_language_klingon_tlh_latn("tlh-Latn","azure_language_klingon_tlh_latn"),
        azure_language_klingon_plqad_tlh_piqd("tlh-Piqd","azure_language_klingon_plqad_tlh_piqd"),
        azure_language_korean_ko("ko","azure_language_korean_ko"),
        azure_language_kurdish_central_ku("ku","azure_language_kurdish_central_ku"),
        azure_language_kurdish_northern_kmr("kmr","azure_language_kurdish_northern_kmr"),
        azure_language_kyrgyz_ky("ky","azure_language_kyrgyz_ky"),
        azure_language_lao_lo("lo","azure_language_lao_lo"),
        azure_language_latvian_lv("lv","azure_language_latvian_lv"),
        azure_language_lithuanian_lt("lt","azure_language_lithuanian_lt"),
        azure_language_macedonian_mk("mk","azure_language_macedonian_mk"),
        azure_language_malagasy_mg("mg","azure_language_malagasy_mg"),
        azure_language_malay_ms("ms","azure_language_malay_ms"),
        azure_language_malayalam_ml("ml","azure_language_malayalam_ml"),
        azure_language_maltese_mt("mt","azure_language_maltese_mt"),
        azure_language_maori_mi("mi","azure_language_maori_mi"),
        azure_language_marathi_mr("mr","azure_language_marathi_mr"),
        azure_language_mongolian_cyrillic_mn_cyrl("mn-Cyrl","azure_language_mongolian_cyrillic_mn_cyrl"),
        azure_language_mongolian_traditional_mn_mong("mn-Mong","azure_language_mongolian_traditional_mn_mong"),
        azure_language_myanmar_my("my","azure_language_myanmar_my"),
        azure_language_nepali_ne("ne","azure_language_nepali_ne"),
        azure_language_norwegian_nb("nb","azure_language_norwegian_nb"),
        azure_language_odia_or("or","azure_language_odia_or"),
        azure_language_pashto_ps("ps","azure_language_pashto_ps"),
        azure_language_persian_fa("fa","azure_language_persian_fa"),
        azure_language_polish_pl("pl","azure_language_polish_pl"),
        azure_language_portuguese_brazil_pt("pt","azure_language_portuguese_brazil_pt"),
        azure_language_portuguese_portugal_pt_pt("pt-pt","azure_language_portuguese_portugal_pt_pt"),
        azure_language_punjabi_pa("pa","azure_language_punjabi_pa"),
        azure_language_queretaro_otomi_otq("otq","azure_language_queretaro_otomi_otq"),
        azure_language_romanian_ro("ro","azure_language_romanian_ro"),
        azure_language_russian_ru("ru","azure_language_russian_ru"),
        azure_language_samoan_sm("sm","azure_language_samoan_sm"),
        azure_language_serbian_cyrillic_sr_cyrl("sr-Cyrl","azure_language_serbian_cyrillic_sr_cyrl"),
        azure_language_serbian_latin_sr_latn("sr-Latn","azure_language_serbian_latin_sr_latn"),
        azure_language_slovak_sk("sk","azure_language_slovak_sk"),
        azure_language_slovenian_sl("sl","azure_language_slovenian_sl"),
        azure_language_spanish_es("es","azure_language_spanish_es"),
        azure_language_swahili_sw("sw","azure_language_swahili_sw"),
        azure_language_swedish_sv("sv","azure_language_swedish_sv"),
        azure_language_tahitian_ty("ty","azure_language_tahitian_ty"),
        azure_language_tamil_ta("ta","azure_language_tamil_ta"),
        azure_language_tatar_tt("tt","azure_language_tatar_tt"),
        azure_language_telugu_te("te","azure_language_telugu_te"),
        azure_language_thai_th("th","azure_language_thai_th"),
        azure_language_tibetan_bo("bo","azure_language_tibetan_bo"),
        azure_language_tigrinya_ti("ti","azure_language_tigrinya_ti"),
        azure_language_tongan_to("to","azure_language_tongan_to"),
        azure_language_turkish_tr("tr","azure_language_turkish_tr"),
        azure_language_turkmen_tk("tk","azure_language_turkmen_tk"),
        azure_language_ukrainian_uk("uk","azure_language_ukrainian_uk"),
        azure_language_urdu_ur("ur","azure_language_urdu_ur"),
        azure_language_uyghur_ug("ug","azure_language_uyghur_ug"),
        azure_language_uzbek_latin_uz("uz","azure_language_uzbek_latin_uz"),
        azure_language_vietnamese_vi("vi","azure_language_vietnamese_vi"),
        azure_language_welsh_cy("cy","azure_language_welsh_cy"),
        azure_language_yucatec_maya_yua("yua","azure_language_yucatec_maya_yua");

        /**
         * Resolves lokaliseKey only as a bundled string resource, not through Lokalise, so it
         * returns an empty string when the app has no such resource. Example:
         * azure_language_danish_da.getTranslation(ctx) reads the string resource named
         * azure_language_danish_da in the context's current configuration.
         */
        fun getTranslation(ctx: Context): String? {
            return getStringResourceByName(lokaliseKey,ctx)
        }
    }

}
