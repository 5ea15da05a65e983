# ---- 神盾认证 HTTP 辅助函数（curl）----
yemeng_http_get() {
  curl -s -m 15 -H 'Accept: application/json' "$1" 2>/dev/null
}
yemeng_http_post() {
  curl -s -m 15 -H 'Content-Type: application/json' -X POST --data-binary "$2" "$1" 2>/dev/null
}
yemeng_json_escape() {
  printf '%s' "$1" | sed 's/\\/\\\\/g; s/"/\\"/g'
}
# 取 JSON 中第一个 "$2" 的值（字符串去掉引号；数字/true/false/null 原样）
yemeng_json_get() {
  printf '%s' "$1" | grep -oE "\"$2\" *: *(\"([^\"\\\\]|\\\\.)*\"|[-0-9.a-z]+)" | head -n 1 |
    sed -E 's/^"[^"]*" *: *//; s/^"//; s/"$//'
}
yemeng_json_ok() {
  printf '%s' "$1" | grep -qE '"ok" *: *true'
}
yemeng_card_body() {
  printf '{"app_id":"%s","card":"%s","device_id":"%s","version":"%s"}' \
    "$(yemeng_json_escape "$1")" "$(yemeng_json_escape "$2")" \
    "$(yemeng_json_escape "$3")" "$(yemeng_json_escape "$4")"
}
# ---- HTTP 辅助函数结束 ----
