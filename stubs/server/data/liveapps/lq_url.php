{{base}}/live/master.m3u8
