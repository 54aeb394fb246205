package com.peldafen.expensedivider.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.peldafen.expensedivider.data.remote.ParticipantDto

/**
 * A round avatar: the picture at [pictureUrl] when given, else the initials of [name].
 *
 * Signature: `Avatar(name: String, pictureUrl: String? = null, size: Dp)`.
 */
@Composable
fun Avatar(name: String, pictureUrl: String? = null, size: Dp) {
    val shape = Modifier.size(size).clip(CircleShape)
    if (!pictureUrl.isNullOrBlank()) {
        AsyncImage(
            model = pictureUrl,
            contentDescription = name,
            contentScale = ContentScale.Crop,
            modifier = shape,
        )
        return
    }
    val initials = name.split(' ', '.', '_', '@').filter { it.isNotBlank() }.take(2)
        .joinToString("") { it.take(1).uppercase() }.ifEmpty { "?" }
    Box(shape.background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
        Text(
            initials,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontWeight = FontWeight.SemiBold,
            fontSize = with(LocalDensity.current) { (size * 0.4f).toSp() },
        )
    }
}

/**
 * The [Avatar] of an expense or balance participant (its label and picture).
 *
 * Signature: `ParticipantAvatar(participant: ParticipantDto, size: Dp = 40.dp)`.
 */
@Composable
fun ParticipantAvatar(participant: ParticipantDto, size: Dp = 40.dp) {
    Avatar(participant.label, participant.picture, size)
}

/**
 * A group's mark: its emoji [icon], else the initial of [name], on a tinted rounded square.
 *
 * Signature: `GroupMark(icon: String?, name: String, size: Dp)`.
 */
@Composable
fun GroupMark(icon: String?, name: String, size: Dp) {
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.28f))
            .background(MaterialTheme.colorScheme.secondaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            icon?.takeIf { it.isNotBlank() } ?: name.take(1).uppercase().ifEmpty { "?" },
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontWeight = FontWeight.SemiBold,
            fontSize = with(LocalDensity.current) { (size * 0.45f).toSp() },
        )
    }
}
