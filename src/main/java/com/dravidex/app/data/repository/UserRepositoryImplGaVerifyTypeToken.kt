/*
 * Gives Gson the Type GaVerifyDto through this TypeToken subclass's generic superclass.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.dto.GaVerifyDto
import com.google.gson.reflect.TypeToken

class UserRepositoryImplGaVerifyTypeToken : TypeToken<GaVerifyDto>()
