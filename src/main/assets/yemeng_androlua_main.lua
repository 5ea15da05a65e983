-- ===== YEMENG_ANDROLUA_GUARD 神盾卡密验证（一键对接生成，请勿删除本段）=====
require "import"
import "android.app.*"
import "android.widget.*"
import "android.provider.Settings"
import "android.graphics.drawable.BitmapDrawable"

local yemeng = { api = "__API__", appId = "__APP_ID__", version = "__VERSION__",
  appSecret = "__APP_SECRET__", wrapKey = "__WRAP_KEY__" } -- 后两项当前接口未使用

-- 原 main.lua 放进这个函数，验证通过后才运行
local function yemeng_app_main(...)
-- __YEMENG_APP_MAIN__
end

local function yemeng_esc(s) return (tostring(s):gsub('[\\"]', "\\%0")) end
local function yemeng_jget(s, key)
  local _, e = s:find('"' .. key .. '"%s*:%s*')
  if not e then return nil end
  local v = s:match('^"(.-)"', e + 1)
  if v then return (v:gsub('\\"', '"')) end
  return s:match("^[%w%.%-]+", e + 1)
end
local yemeng_prefs = activity.getSharedPreferences("yemeng_auth", 0)
local yemeng_device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) or "androlua"

local yemeng_login
local function yemeng_verify(card)
  local body = '{"app_id":"' .. yemeng_esc(yemeng.appId) .. '","card":"' .. yemeng_esc(card) ..
    '","device_id":"' .. yemeng_esc(yemeng_device) .. '","version":"' .. yemeng_esc(yemeng.version) .. '"}'
  Http.post(yemeng.api .. "/api/v2/verify", body, "", "utf-8", { ["Content-Type"] = "application/json" },
    function(code, content)
      content = tostring(content or "")
      if content:find('"ok"%s*:%s*true') then
        yemeng_prefs.edit().putString("card", card).apply()
        Toast.makeText(activity, "验证成功 " .. (yemeng_jget(content, "remaining_text") or ""), Toast.LENGTH_LONG).show()
        yemeng_app_main()
      else
        yemeng_prefs.edit().remove("card").apply()
        yemeng_login("验证失败 [" .. (yemeng_jget(content, "code") or code) .. "]: " ..
          (yemeng_jget(content, "message") or "无法连接服务器"), "yemeng_error.png")
      end
    end)
end

yemeng_login = function(message, icon)
  local input = EditText(activity)
  input.setHint("请输入卡密")
  input.setSingleLine(true)
  local dialog = AlertDialog.Builder(activity).setTitle("卡密验证").setView(input).setCancelable(false)
    .setMessage(message or ("当前版本 " .. yemeng.version))
    .setPositiveButton("登录", { onClick = function()
      local card = tostring(input.getText()):match("^%s*(.-)%s*$")
      if card == "" then yemeng_login("卡密不能为空", "yemeng_error.png") else yemeng_verify(card) end
    end })
    .setNegativeButton("退出", { onClick = function() activity.finish() end })
  pcall(function() -- 图标由一键对接放在 src/ 下
    dialog.setIcon(BitmapDrawable(loadbitmap(activity.getLuaDir() .. "/src/" .. (icon or "yemeng_login.png"))))
  end)
  dialog.show()
end

local yemeng_saved = yemeng_prefs.getString("card", "")
if yemeng_saved ~= "" then yemeng_verify(yemeng_saved) else yemeng_login() end
