package com.dravidex.app.ui.i18n

internal val profileStrings: Map<String, Array<String>> = mapOf(
    "profile_security_pwd" to arrayOf("Security password", "資金密碼", "資金パスワード", "자금 비밀번호", "Contraseña de seguridad"),
    "profile_language" to arrayOf("Language", "語言", "言語", "언어", "Idioma"),
    "profile_theme" to arrayOf("Theme", "主題", "テーマ", "테마", "Tema"),
    "profile_theme_dark" to arrayOf("Dark", "深色", "ダーク", "다크", "Oscuro"),
    "profile_theme_light" to arrayOf("Light", "淺色", "ライト", "라이트", "Claro"),
    "profile_theme_system" to arrayOf("Follow system", "跟隨系統", "システムに従う", "시스템 설정 따르기", "Según el sistema"),
    "profile_contact_desc" to arrayOf("Contact our support team at %s", "請透過 %s 聯絡我們的客服團隊", "サポートチームへのお問い合わせ: %s", "고객지원팀 문의: %s", "Contacta con nuestro equipo de soporte en %s"),
    "profile_referral_code" to arrayOf("Referral code: %s", "推薦碼：%s", "紹介コード：%s", "추천 코드: %s", "Código de referido: %s"),
    "profile_referral_count" to arrayOf("Referrals: %d", "推薦人數：%d", "紹介人数：%d", "추천 인원: %d", "Referidos: %d"),
    "referral_my_code" to arrayOf("My referral code", "我的推薦碼", "私の紹介コード", "내 추천 코드", "Mi código de referido"),
)
