/*
 * Gson type token that carries the full generic type BaseModel<out String> for parsing.
 */
package com.melnodex.business.mine.repository

import com.melnodex.business.common.arch.BaseModel
import com.google.gson.reflect.TypeToken

class BaseModelTypeToken : TypeToken<BaseModel<out String>>()
