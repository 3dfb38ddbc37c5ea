/*
 * Subclassing TypeToken keeps GaSetupDto as a runtime Type for Gson parsing.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.dto.GaSetupDto
import com.google.gson.reflect.TypeToken

class UserRepositoryImplGaSetupTypeToken : TypeToken<GaSetupDto>()
