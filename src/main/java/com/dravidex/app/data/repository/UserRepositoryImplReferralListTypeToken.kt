/*
 * Captures the full List<ReferralDto> type, including the element type, which a plain Class object
 * cannot express.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.dto.ReferralDto
import com.google.gson.reflect.TypeToken

class UserRepositoryImplReferralListTypeToken : TypeToken<List<ReferralDto>>()
