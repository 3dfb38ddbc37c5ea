/*
 * TypeToken subclass whose superclass type argument gives Gson GaStatusDto as a Type.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.dto.GaStatusDto
import com.google.gson.reflect.TypeToken

class UserRepositoryImplGaStatusTypeToken : TypeToken<GaStatusDto>()
