#!/system/bin/sh
# ===== YEMENG_SH_GUARD 神盾卡密验证（一键对接生成，请勿删除本段）=====
# __YEMENG_HTTP_EMBED__
yemeng_api='__API__'
[ -n "$YEMENG_API" ] && yemeng_api=${YEMENG_API%/}
yemeng_app_id='__APP_ID__'
yemeng_app_secret='__APP_SECRET__' yemeng_wrap_key='__WRAP_KEY__'  # 当前接口未使用
yemeng_version='__APP_VERSION__'
yemeng_card_file=${YEMENG_CARD_FILE:-/sdcard/km}
yemeng_device_file=${YEMENG_DEVICE_FILE:-/sdcard/imei}

yemeng_device=$( (cat "$yemeng_device_file" || settings get secure android_id) 2>/dev/null | tr -d ' \t\r\n')
if [ -z "$yemeng_device" ] || [ "$yemeng_device" = "null" ]; then
  yemeng_device="sh$(date +%s)$$"
  (printf '%s' "$yemeng_device" >"$yemeng_device_file") 2>/dev/null
fi

# 卡密：环境变量 YEMENG_CARD > 卡密文件 > 提示输入
yemeng_card=${YEMENG_CARD:-$(cat "$yemeng_card_file" 2>/dev/null)}
yemeng_card=$(printf '%s' "$yemeng_card" | tr -d ' \t\r\n')
if [ -z "$yemeng_card" ]; then
  printf '请输入卡密: ' >&2
  read -r yemeng_card
  yemeng_card=$(printf '%s' "$yemeng_card" | tr -d ' \t\r\n')
fi
if [ -z "$yemeng_card" ]; then
  echo "未输入卡密" >&2
  exit 1
fi
yemeng_body=$(yemeng_card_body "$yemeng_app_id" "$yemeng_card" "$yemeng_device" "$yemeng_version")

# 参数 --unbind：解绑本设备并退出
if [ "$1" = "--unbind" ]; then
  yemeng_resp=$(yemeng_http_post "$yemeng_api/api/v2/unbind" "$yemeng_body")
  if yemeng_json_ok "$yemeng_resp"; then echo "解绑成功。" >&2; exit 0; fi
  echo "解绑失败 [$(yemeng_json_get "$yemeng_resp" code)]: $(yemeng_json_get "$yemeng_resp" message)" >&2
  exit 1
fi

yemeng_resp=$(yemeng_http_post "$yemeng_api/api/v2/verify" "$yemeng_body")
if ! yemeng_json_ok "$yemeng_resp"; then
  yemeng_code=$(yemeng_json_get "$yemeng_resp" code)
  yemeng_msg=$(yemeng_json_get "$yemeng_resp" message)
  echo "验证失败 [${yemeng_code:--1}]: ${yemeng_msg:-无法连接服务器}" >&2
  rm -f "$yemeng_card_file" 2>/dev/null
  exit 1
fi
(printf '%s' "$yemeng_card" >"$yemeng_card_file" && chmod 600 "$yemeng_card_file") 2>/dev/null
echo "验证成功 $(yemeng_json_get "$yemeng_resp" remaining_text)" >&2
# ===== 验证结束，以下为原脚本 =====
