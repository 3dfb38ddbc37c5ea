package com.dravidex.app.ui.i18n

internal val authStrings: Map<String, Array<String>> = mapOf(
    "auth_login_title" to arrayOf("Welcome back", "歡迎回來", "おかえりなさい", "다시 오신 것을 환영합니다", "Bienvenido de nuevo"),
    "auth_register_title" to arrayOf("Create account", "註冊帳號", "アカウント登録", "회원가입", "Crear cuenta"),
    "auth_username" to arrayOf("Username", "使用者名稱", "ユーザー名", "사용자 이름", "Nombre de usuario"),
    "auth_password" to arrayOf("Password", "密碼", "パスワード", "비밀번호", "Contraseña"),
    "auth_nickname" to arrayOf("Nickname (optional)", "暱稱（選填）", "ニックネーム（任意）", "닉네임 (선택)", "Apodo (opcional)"),
    "auth_referral_code" to arrayOf("Referral code (optional)", "邀請碼（選填）", "招待コード（任意）", "추천 코드 (선택)", "Código de referido (opcional)"),
    "auth_login_button" to arrayOf("Log in", "登入", "ログイン", "로그인", "Entrar"),
    "auth_register_button" to arrayOf("Sign up", "註冊", "登録する", "가입하기", "Registrarse"),
    "auth_ga_desc" to arrayOf(
        "Enter the 6-digit code from Google Authenticator for %s",
        "請輸入 %s 的 Google 驗證器 6 位數驗證碼",
        "%s の Google Authenticator に表示された6桁のコードを入力してください",
        "%s의 Google Authenticator 6자리 코드를 입력하세요",
        "Introduce el código de 6 dígitos de Google Authenticator para %s"
    ),
    "auth_ga_code" to arrayOf("Verification code", "驗證碼", "認証コード", "인증 코드", "Código de verificación"),
    "auth_verify_button" to arrayOf("Verify", "驗證", "認証する", "인증", "Verificar"),
    "auth_err_required" to arrayOf(
        "Please fill in all required fields",
        "請填寫所有必填欄位",
        "必須項目をすべて入力してください",
        "필수 항목을 모두 입력하세요",
        "Completa todos los campos obligatorios"
    ),
)
