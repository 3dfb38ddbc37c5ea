package com.dravidex.app.ui.i18n

internal val tradeStrings: Map<String, Array<String>> = mapOf(
    // Home
    "home_hello" to arrayOf("Hello, %s", "您好，%s", "こんにちは、%s さん", "안녕하세요, %s님", "Hola, %s"),
    "home_refresh" to arrayOf("Refresh", "重新整理", "更新", "새로고침", "Actualizar"),
    "home_usdt_balance" to arrayOf("USDT balance", "USDT 餘額", "USDT 残高", "USDT 잔액", "Saldo USDT"),
    "home_vk_available" to arrayOf("VK available", "VK 可用", "VK 利用可能", "VK 사용 가능", "VK disponible"),
    "home_vk_principal" to arrayOf("VK principal", "VK 本金", "VK 元本", "VK 원금", "Principal VK"),
    "home_vk_profit_today" to arrayOf("Today's profit", "今日收益", "本日の収益", "오늘의 수익", "Ganancia de hoy"),
    "home_vk_profit_total" to arrayOf("Total profit", "累計收益", "累計収益", "누적 수익", "Ganancia total"),
    "home_vk_price" to arrayOf("VK price: %s USDT", "VK 價格：%s USDT", "VK 価格：%s USDT", "VK 가격: %s USDT", "Precio de VK: %s USDT"),
    "home_markets" to arrayOf("Markets", "行情", "マーケット", "시세", "Mercados"),
    "home_updated_at" to arrayOf("Updated %s", "更新於 %s", "%s に更新", "%s 업데이트", "Actualizado %s"),
    // Trade
    "market_switch_coin" to arrayOf("Switch market", "切換品種", "銘柄を切り替え", "종목 전환", "Cambiar mercado"),
    "market_change_24h" to arrayOf("24h change: %s%%", "24 小時漲跌：%s%%", "24時間変動：%s%%", "24시간 변동: %s%%", "Cambio 24 h: %s%%"),
    "market_vk_balance" to arrayOf("VK balance: %s", "VK 餘額：%s", "VK 残高：%s", "VK 잔액: %s", "Saldo VK: %s"),
    "market_buy" to arrayOf("Buy (up)", "買漲", "買い（上昇）", "매수(상승)", "Comprar (sube)"),
    "market_sell" to arrayOf("Sell (down)", "買跌", "売り（下落）", "매도(하락)", "Vender (baja)"),
    "market_duration" to arrayOf("Duration", "時長", "期間", "기간", "Duración"),
    "market_amount" to arrayOf("Amount", "金額", "金額", "금액", "Importe"),
    "market_place_buy" to arrayOf("Place buy order", "下單買漲", "買い注文を出す", "매수 주문", "Abrir compra"),
    "market_place_sell" to arrayOf("Place sell order", "下單買跌", "売り注文を出す", "매도 주문", "Abrir venta"),
    "market_order_success" to arrayOf("Order placed", "下單成功", "注文が完了しました", "주문 완료", "Orden abierta"),
    "market_confirm_title" to arrayOf("Confirm order", "確認下單", "注文の確認", "주문 확인", "Confirmar orden"),
    "market_confirm_text" to arrayOf(
        "%s · %s\nAmount: %s (%s)\nDuration: %s s",
        "%s · %s\n金額：%s（%s）\n時長：%s 秒",
        "%s · %s\n金額：%s（%s）\n期間：%s 秒",
        "%s · %s\n금액: %s (%s)\n기간: %s초",
        "%s · %s\nImporte: %s (%s)\nDuración: %s s"
    ),
    // Positions
    "positions_history" to arrayOf("History", "歷史", "履歴", "내역", "Historial"),
    "positions_amount" to arrayOf("Amount", "金額", "金額", "금액", "Importe"),
    "positions_open_price" to arrayOf("Open price", "開倉價", "建値", "진입가", "Precio de apertura"),
    "positions_current_price" to arrayOf("Current price", "現價", "現在値", "현재가", "Precio actual"),
    "positions_close_price" to arrayOf("Close price", "平倉價", "決済価格", "청산가", "Precio de cierre"),
    "positions_profit" to arrayOf("Profit", "盈虧", "損益", "손익", "Resultado"),
    "positions_time_left" to arrayOf("Time left", "剩餘時間", "残り時間", "남은 시간", "Tiempo restante"),
    "positions_settling" to arrayOf("Settling…", "結算中…", "決済中…", "정산 중…", "Liquidando…"),
    "positions_expired_at" to arrayOf("Expired at", "到期時間", "満期時刻", "만기 시각", "Vencimiento"),
)
