package com.melnodex.business.ktx
