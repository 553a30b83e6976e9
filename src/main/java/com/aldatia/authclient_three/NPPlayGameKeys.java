package com.aldatia.authclient_three;

public enum NPPlayGameKeys {
        /**
         * Adding or reordering constants changes the ordinal() values of those that follow.
         */
        DISPLAYNAME  //暱稱
    ,   PLAYERID  //使用者ID
    ,   ICONIMAGEURL  //大頭照網址
    ,   REWARD  //獲得獎勵

    ,   QUESTNAME  //活動名稱

    ,   GOOGLE  //Google帳號

    ,   ALDATIA  //Core帳號

    ,   NPGameUid  //GameUid

    ,   IsGooglePlayBinding //是否綁定Google帳號

    ,   TOKEN //令牌
     
    ,   TransferNPGameUid //虽然同样是NPPlayGameUid 但是主要是Transfer使用的值

    };
