/*
 * Another TypeToken subclass capturing LoginDto as a Type for Gson parsing.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.dto.LoginDto
import com.google.gson.reflect.TypeToken

class UserRepositoryImplLoginDtoTypeToken2 : TypeToken<LoginDto>()
