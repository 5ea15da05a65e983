-- ===== YEMENG_GG_GUARD 神盾卡密验证（一键对接生成，请勿删除本段）=====
do
  local api = "__API__"
  local appId = "__APP_ID__"
  local appSecret = "__APP_SECRET__" -- 当前接口不要求签名，保留备用
  local wrapKey = "__WRAP_KEY__"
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
  -- 取 JSON 中第一个 key 的值（字符串或数字/true/false）
  local function jget(s, key)
    local _, e = s:find('"' .. key .. '"%s*:%s*')
    if not e then return nil end
    if s:sub(e + 1, e + 1) ~= '"' then return s:match("^[%w%.%-]+", e + 1) end
    local out, i = {}, e + 2
    while i <= #s do
      local c = s:sub(i, i)
      if c == '"' then break end
      if c == "\\" then i = i + 1 c = s:sub(i, i) c = ({ n = "\n", t = "\t", r = "\r" })[c] or c end
      out[#out + 1] = c
      i = i + 1
    end
    return table.concat(out)
  end
  local function request(path, body)
    local r = gg.makeRequest(api .. path, body and { ["Content-Type"] = "application/json" } or nil, body)
    return type(r) == "table" and r.content or ""
  end

  local info = request("/api/v2/client-info?app_id=" .. appId)
  if jget(info, "app_enabled") == "0" then gg.alert("软件已关闭。") os.exit() end
  local newVersion = jget(info, "update_version") or ""
  if jget(info, "force_update") == "1" and newVersion ~= version then
    gg.alert("发现强制更新：" .. newVersion .. "\n" .. (jget(info, "update_url") or ""))
    os.exit()
  end
  local notice = jget(info, "title")
  if notice then gg.toast(notice) end

  local device = readFile(devicePath)
  if device == "" then
    local abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    local t = {}
    math.randomseed(os.time())
    for i = 1, 20 do
      local n = math.random(#abc)
      t[i] = abc:sub(n, n)
    end
    device = table.concat(t)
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
