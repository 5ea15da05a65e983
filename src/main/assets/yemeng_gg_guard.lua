-- ===== YEMENG_GG_GUARD 神盾卡密验证（一键对接生成，请勿删除本段）=====
do
  local api, appId = "__API__", "__APP_ID__"
  local appSecret, wrapKey = "__APP_SECRET__", "__WRAP_KEY__" -- 当前接口未使用
  local version = "__VERSION__"
  local cardPath, devicePath = "/sdcard/km", "/sdcard/imei"

  local function trim(s) return (tostring(s or ""):gsub("^%s+", ""):gsub("%s+$", "")) end
  local function readFile(path)
    local f = io.open(path, "r")
    if not f then return "" end
    local s = f:read("*a") or ""
    f:close()
    return trim(s)
  end
  local function writeFile(path, s)
    local f = io.open(path, "w")
    if f then f:write(s) f:close() end
  end
  local function esc(s) return (tostring(s):gsub('[\\"]', "\\%0")) end
  local function jget(s, key) -- JSON 中第一个 key 的值
    local _, e = s:find('"' .. key .. '"%s*:%s*')
    if not e then return nil end
    local v = s:match('^"(.-)"', e + 1)
    if v then return (v:gsub('\\"', '"')) end
    return s:match("^[%w%.%-]+", e + 1)
  end
  local function request(path, body)
    local r = gg.makeRequest(api .. path, { ["Content-Type"] = "application/json" }, body)
    return type(r) == "table" and r.content or ""
  end

  local device = readFile(devicePath)
  if device == "" then
    math.randomseed(os.time())
    device = string.format("gg%d%06d", os.time(), math.random(0, 999999))
    writeFile(devicePath, device)
  end

  local card = readFile(cardPath)
  while true do
    if card == "" then
      local input = gg.prompt({ "请输入卡密（版本 " .. version .. "）" }, { "" }, { "text" })
      if not input then os.exit() end
      card = trim(input[1])
    end
    if card ~= "" then
      local resp = request("/api/v2/verify", '{"app_id":"' .. esc(appId) .. '","card":"' .. esc(card) ..
        '","device_id":"' .. esc(device) .. '","version":"' .. esc(version) .. '"}')
      if resp:find('"ok"%s*:%s*true') then
        writeFile(cardPath, card)
        gg.toast("验证成功 " .. (jget(resp, "remaining_text") or ""))
        break
      end
      gg.alert("验证失败 [" .. (jget(resp, "code") or "-1") .. "]: " .. (jget(resp, "message") or "无法连接服务器"))
      os.remove(cardPath)
      card = ""
    end
  end
end
-- ===== 验证结束，以下为原脚本 =====
