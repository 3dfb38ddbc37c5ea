package com.dravidex.app.ui.i18n

/**
 * Texts of every key the app's screens, ViewModels and repositories pass to [L10n.t], in
 * [AppLanguage] order: en, zh (Traditional Chinese), ja, ko, es.
 */
internal val commonStrings: Map<String, Array<String>> by lazy {
    commonGeneralStrings + commonProfileStrings + commonWalletStrings
}

private val commonGeneralStrings: Map<String, Array<String>> = mapOf(
    // General
    "cancel" to arrayOf("Cancel", "取消", "キャンセル", "취소", "Cancelar"),
    "close" to arrayOf("Close", "關閉", "閉じる", "닫기", "Cerrar"),
    "copy" to arrayOf("Copy", "複製", "コピー", "복사", "Copiar"),
    "dismiss" to arrayOf("Got it", "知道了", "了解", "확인", "Entendido"),
    "later" to arrayOf("Later", "稍後", "後で", "나중에", "Más tarde"),
    "common_back" to arrayOf("Back", "返回", "戻る", "뒤로", "Atrás"),
    "common_cancel" to arrayOf("Cancel", "取消", "キャンセル", "취소", "Cancelar"),
    "common_confirm" to arrayOf("Confirm", "確認", "確認", "확인", "Confirmar"),
    "common_done" to arrayOf("Done", "完成", "完了", "완료", "Listo"),
    "common_load_failed" to arrayOf("Failed to load", "載入失敗", "読み込みに失敗しました", "불러오기 실패", "Error al cargar"),
    "common_retry" to arrayOf("Retry", "重試", "再試行", "다시 시도", "Reintentar"),
    "common_share" to arrayOf("Share", "分享", "共有", "공유", "Compartir"),
    "no_data" to arrayOf("No data", "暫無資料", "データがありません", "데이터가 없습니다", "Sin datos"),
    "trade_back" to arrayOf("Back", "返回", "戻る", "뒤로", "Atrás"),

    // Bottom navigation
    "nav_market" to arrayOf("Market", "行情", "マーケット", "마켓", "Mercado"),
    "nav_trade" to arrayOf("Trade", "交易", "取引", "거래", "Operar"),
    "nav_positions" to arrayOf("Positions", "持倉", "ポジション", "포지션", "Posiciones"),
    "nav_wallet" to arrayOf("Wallet", "錢包", "ウォレット", "지갑", "Billetera"),
    "nav_profile" to arrayOf("Me", "我的", "マイページ", "내 정보", "Perfil"),

    // Login and registration
    "auth_err_required" to arrayOf("Please fill in all required fields", "請填寫所有必填欄位", "必須項目をすべて入力してください", "필수 항목을 모두 입력하세요", "Completa todos los campos obligatorios"),
    "auth_ga_title" to arrayOf("Two-Factor Verification", "雙重驗證", "二段階認証", "2단계 인증", "Verificación en dos pasos"),
    "auth_has_account" to arrayOf("Already have an account? Log in", "已有帳號？登入", "アカウントをお持ちですか？ログイン", "이미 계정이 있나요? 로그인", "¿Ya tienes cuenta? Inicia sesión"),
    "auth_no_account" to arrayOf("No account yet? Sign up", "還沒有帳號？註冊", "アカウントをお持ちでない方は登録", "계정이 없나요? 가입하기", "¿No tienes cuenta? Regístrate"),

    // Home
    "home_hello" to arrayOf("Hello, %s", "您好，%s", "こんにちは、%sさん", "안녕하세요, %s님", "Hola, %s"),
    "home_markets" to arrayOf("Markets", "市場行情", "マーケット", "시장", "Mercados"),
    "home_refresh" to arrayOf("Refresh", "重新整理", "更新", "새로고침", "Actualizar"),
    "home_rules_title" to arrayOf("Project Rules", "專案規則", "プロジェクトルール", "프로젝트 규칙", "Reglas del proyecto"),
    "home_updated_at" to arrayOf("Updated %s", "更新於 %s", "%s 更新", "%s 업데이트", "Actualizado %s"),
    "home_usdt_balance" to arrayOf("USDT balance", "USDT 餘額", "USDT 残高", "USDT 잔액", "Saldo USDT"),
    "home_vk_available" to arrayOf("VK available", "VK 可用", "VK 利用可能", "VK 사용 가능", "VK disponible"),
    "home_vk_price" to arrayOf("VK price: %s", "VK 價格：%s", "VK 価格：%s", "VK 가격: %s", "Precio de VK: %s"),
    "home_vk_principal" to arrayOf("VK principal", "VK 本金", "VK 元本", "VK 원금", "Capital en VK"),
    "home_vk_profit_today" to arrayOf("Today's VK profit", "今日 VK 收益", "本日の VK 収益", "오늘의 VK 수익", "Ganancia VK de hoy"),
    "home_vk_profit_total" to arrayOf("Total VK profit", "累計 VK 收益", "VK 累計収益", "누적 VK 수익", "Ganancia VK total"),
    "home_banner_newbie_title" to arrayOf("Welcome Bonus", "新手福利", "新規ユーザー特典", "신규 가입 혜택", "Bono de bienvenida"),
    "home_banner_newbie_sub" to arrayOf("Check in daily and collect rewards", "每日簽到領取獎勵", "毎日チェックインして報酬を獲得", "매일 출석하고 보상 받기", "Registra tu asistencia a diario y gana recompensas"),
    "home_banner_contest_title" to arrayOf("Trading Contest", "交易大賽", "トレードコンテスト", "트레이딩 대회", "Concurso de trading"),
    "home_banner_contest_sub" to arrayOf("Compete with other traders for prizes", "與其他交易者一較高下贏取獎品", "他のトレーダーと競って賞品を獲得", "다른 트레이더와 경쟁하고 상품 받기", "Compite con otros traders por premios"),
    "home_banner_finance_title" to arrayOf("VK Earnings", "VK 理財", "VK 資産運用", "VK 재테크", "Rendimientos VK"),
    "home_banner_finance_sub" to arrayOf("Earn daily interest on your principal", "本金每日產生收益", "元本に毎日利息がつきます", "원금에 매일 이자가 붙습니다", "Gana intereses diarios sobre tu capital"),

    // Market and chart
    "market_loading_wait" to arrayOf("Loading, please wait", "載入中，請稍候", "読み込み中です。しばらくお待ちください", "불러오는 중입니다. 잠시 기다려 주세요", "Cargando, espera un momento"),
    "market_login_required" to arrayOf("Please log in first", "請先登入", "先にログインしてください", "먼저 로그인하세요", "Inicia sesión primero"),
    "market_order_failed" to arrayOf("Order failed", "下單失敗", "注文に失敗しました", "주문 실패", "Error en la orden"),
    "market_trading_paused" to arrayOf("Trading is paused", "交易已暫停", "取引は一時停止中です", "거래가 일시 중지되었습니다", "El trading está en pausa"),
    "chart_candle_count" to arrayOf("%s candles · %s", "%s 根 K 線 · %s", "ローソク足 %s 本 · %s", "캔들 %s개 · %s", "%s velas · %s"),
    "chart_current_interval" to arrayOf("Interval: %s", "週期：%s", "時間足：%s", "주기: %s", "Intervalo: %s"),
    "chart_insufficient" to arrayOf("Not enough data", "資料不足", "データが不足しています", "데이터가 부족합니다", "Datos insuficientes"),
    "chart_loading_data" to arrayOf("Loading chart data…", "正在載入圖表資料…", "チャートデータを読み込み中…", "차트 데이터를 불러오는 중…", "Cargando datos del gráfico…"),
    "chart_pinch_pan" to arrayOf("Pinch to zoom, drag to scroll", "雙指縮放，拖曳捲動", "ピンチで拡大縮小、ドラッグでスクロール", "두 손가락으로 확대/축소, 드래그로 이동", "Pellizca para ampliar, arrastra para desplazar"),

    // Positions
    "positions_open_tab" to arrayOf("Open (%s)", "持倉中 (%s)", "保有中 (%s)", "보유 중 (%s)", "Abiertas (%s)"),
    "positions_history_tab" to arrayOf("History (%s)", "歷史 (%s)", "履歴 (%s)", "내역 (%s)", "Historial (%s)"),

    // Network errors
    "net_unknown_host" to arrayOf("No network connection. Please check your network.", "無法連線網路，請檢查網路設定", "ネットワークに接続できません。接続を確認してください", "네트워크에 연결할 수 없습니다. 네트워크를 확인하세요", "Sin conexión. Revisa tu red."),
    "net_connect_retry" to arrayOf("Cannot reach the server. Please try again.", "無法連線伺服器，請重試", "サーバーに接続できません。もう一度お試しください", "서버에 연결할 수 없습니다. 다시 시도하세요", "No se puede conectar con el servidor. Inténtalo de nuevo."),
    "net_timeout_retry" to arrayOf("The request timed out. Please try again.", "請求逾時，請重試", "リクエストがタイムアウトしました。もう一度お試しください", "요청 시간이 초과되었습니다. 다시 시도하세요", "La solicitud caducó. Inténtalo de nuevo."),
    "net_ssl_retry" to arrayOf("Secure connection failed. Please try again.", "安全連線失敗，請重試", "安全な接続に失敗しました。もう一度お試しください", "보안 연결에 실패했습니다. 다시 시도하세요", "Falló la conexión segura. Inténtalo de nuevo."),
    "net_unknown_retry" to arrayOf("Network error. Please try again.", "網路錯誤，請重試", "ネットワークエラーです。もう一度お試しください", "네트워크 오류입니다. 다시 시도하세요", "Error de red. Inténtalo de nuevo."),

    // Repository errors
    "repo_2fa_fail" to arrayOf("Verification failed", "驗證失敗", "認証に失敗しました", "인증 실패", "Error de verificación"),
    "repo_backend_failed" to arrayOf("Failed to load data from the server", "從伺服器載入資料失敗", "サーバーからのデータ取得に失敗しました", "서버에서 데이터를 불러오지 못했습니다", "No se pudieron cargar los datos del servidor"),
    "repo_fetch_positions_err" to arrayOf("Failed to load positions", "載入持倉失敗", "ポジションの取得に失敗しました", "포지션을 불러오지 못했습니다", "No se pudieron cargar las posiciones"),
    "repo_klines_empty" to arrayOf("No chart data for %s", "%s 沒有 K 線資料", "%s のチャートデータがありません", "%s의 차트 데이터가 없습니다", "No hay datos del gráfico para %s"),
    "repo_login_failed" to arrayOf("Login failed", "登入失敗", "ログインに失敗しました", "로그인 실패", "Error al iniciar sesión"),
    "repo_login_server_err" to arrayOf("Login failed: server error", "登入失敗：伺服器錯誤", "ログイン失敗：サーバーエラー", "로그인 실패: 서버 오류", "Error al iniciar sesión: error del servidor"),
    "repo_not_logged_in" to arrayOf("Not logged in", "尚未登入", "ログインしていません", "로그인되어 있지 않습니다", "No has iniciado sesión"),
    "repo_open_position_data_err" to arrayOf("Invalid position data", "持倉資料異常", "ポジションデータが不正です", "포지션 데이터가 올바르지 않습니다", "Datos de posición no válidos"),
    "repo_open_position_err" to arrayOf("Failed to open the position", "開倉失敗", "ポジションのオープンに失敗しました", "포지션 진입 실패", "No se pudo abrir la posición"),
    "repo_price_not_found" to arrayOf("No price found for %s", "找不到 %s 的價格", "%s の価格が見つかりません", "%s의 가격을 찾을 수 없습니다", "No se encontró el precio de %s"),
    "repo_prices_empty" to arrayOf("No price data", "沒有價格資料", "価格データがありません", "가격 데이터가 없습니다", "No hay datos de precios"),
    "repo_register_failed" to arrayOf("Registration failed", "註冊失敗", "登録に失敗しました", "가입 실패", "Error en el registro"),
    "repo_register_server_err" to arrayOf("Registration failed: server error", "註冊失敗：伺服器錯誤", "登録失敗：サーバーエラー", "가입 실패: 서버 오류", "Error en el registro: error del servidor"),
    "repo_server_data_err" to arrayOf("Invalid data from the server", "伺服器資料異常", "サーバーのデータが不正です", "서버 데이터가 올바르지 않습니다", "Datos del servidor no válidos"),
    "repo_verify_fail" to arrayOf("Verification failed", "驗證失敗", "認証に失敗しました", "인증 실패", "Error de verificación"),

    // App update
    "update_title" to arrayOf("New version %s", "發現新版本 %s", "新しいバージョン %s", "새 버전 %s", "Nueva versión %s"),
    "update_button" to arrayOf("Update now", "立即更新", "今すぐ更新", "지금 업데이트", "Actualizar ahora"),
    "update_later" to arrayOf("Later", "稍後", "後で", "나중에", "Más tarde"),
    "update_force_tip" to arrayOf("This update is required to keep using the app.", "此版本為必要更新，更新後才能繼續使用。", "このアップデートは必須です。更新後にご利用いただけます。", "필수 업데이트입니다. 업데이트 후 계속 이용할 수 있습니다.", "Esta actualización es obligatoria para seguir usando la app."),

    // Daily check-in
    "sign_days" to arrayOf("%s days", "%s 天", "%s 日", "%s일", "%s días"),
    "signin_title" to arrayOf("Daily Check-in", "每日簽到", "デイリーチェックイン", "매일 출석 체크", "Asistencia diaria"),
    "signin_launch_desc" to arrayOf("Check in every day to collect rewards and keep your streak going.", "每日簽到領取獎勵，保持連續簽到。", "毎日チェックインして報酬を受け取り、連続記録を伸ばしましょう。", "매일 출석 체크하고 보상을 받으며 연속 기록을 이어가세요.", "Registra tu asistencia cada día para recibir recompensas y mantener tu racha."),
    "signin_button" to arrayOf("Check in", "簽到", "チェックイン", "출석 체크", "Registrar asistencia"),
    "signin_later" to arrayOf("Later", "稍後", "後で", "나중에", "Más tarde"),
    "signin_now" to arrayOf("Check in now", "立即簽到", "今すぐチェックイン", "지금 출석 체크", "Registrar asistencia ahora"),
    "signin_today_done" to arrayOf("Already checked in today", "今日已簽到", "本日はチェックイン済みです", "오늘 출석 완료", "Ya registraste tu asistencia hoy"),
    "signin_today_status" to arrayOf("Today", "今日狀態", "本日の状態", "오늘 상태", "Estado de hoy"),
    "signin_signed" to arrayOf("Checked in", "已簽到", "チェックイン済み", "출석 완료", "Registrada"),
    "signin_unsigned" to arrayOf("Not checked in", "未簽到", "未チェックイン", "미출석", "Sin registrar"),
    "signin_continuous_total" to arrayOf("Current streak", "連續簽到", "連続チェックイン", "연속 출석", "Racha actual"),
    "signin_cumulative_total" to arrayOf("Total check-ins", "累計簽到", "累計チェックイン", "누적 출석", "Asistencias totales"),
    "signin_this_month" to arrayOf("This month", "本月", "今月", "이번 달", "Este mes"),
    "signin_rule_text" to arrayOf("You can check in once a day. Missing a day resets your streak.", "每日可簽到一次，中斷一天連續天數將重新計算。", "チェックインは1日1回です。1日でも空くと連続日数はリセットされます。", "출석 체크는 하루 한 번 가능합니다. 하루라도 빠지면 연속 기록이 초기화됩니다.", "Puedes registrar tu asistencia una vez al día. Si faltas un día, tu racha se reinicia."),
    "signin_not_enabled" to arrayOf("Check-in is not available yet", "簽到功能尚未開放", "チェックインはまだご利用いただけません", "출석 체크는 아직 이용할 수 없습니다", "La asistencia aún no está disponible"),
    "signin_succeeded" to arrayOf("Checked in! Streak: %s days", "簽到成功！已連續簽到 %s 天", "チェックイン完了！連続 %s 日", "출석 완료! 연속 %s일", "¡Asistencia registrada! Racha: %s días"),
    "signin_err_failed" to arrayOf("Check-in failed", "簽到失敗", "チェックインに失敗しました", "출석 체크 실패", "No se pudo registrar la asistencia"),
    "signin_calendar_err" to arrayOf("Failed to load the check-in calendar", "載入簽到日曆失敗", "チェックインカレンダーの取得に失敗しました", "출석 달력을 불러오지 못했습니다", "No se pudo cargar el calendario de asistencia"),
)
